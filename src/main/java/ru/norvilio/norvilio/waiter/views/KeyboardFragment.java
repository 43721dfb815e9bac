package ru.norvilio.norvilio.waiter.views;

import androidx.fragment.app.Fragment;

/**
 * Экран клавиатуры (тег "keyboard"), его открывает MainActivity.openFragmentKeyboard.
 */
public class KeyboardFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
