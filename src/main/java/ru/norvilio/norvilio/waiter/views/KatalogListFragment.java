package ru.norvilio.norvilio.waiter.views;

import androidx.fragment.app.Fragment;

/**
 * Каталог списком (тег "kataloglist"), его открывает MainActivity.openFragmentKatalogList.
 */
public class KatalogListFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
