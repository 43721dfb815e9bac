/*
 * Handles messages from the kitchen socket. READY_POSITION carries a JSON basket position whose
 * status is stored before fragments reload, the service indicator lights and the sound plays;
 * COOK_ORDER and COOK_BASKET replies remove their matching entries from toCook under rlockCook. On
 * connection it logs in with LOGIN_NAME and lights the cook indicator.
 */
package ru.norvilio.norvilio.waiter;

import com.google.gson.Gson;

import ru.norvilio.norvilio.waiter.models.BasketCook;
import ru.norvilio.norvilio.waiter.utils.Constants;
import ru.norvilio.norvilio.waiter.utils.SocketClient;

class CookSocketListener implements SocketClient.OnMessageReceived {
    final MainActivity mainActivity;
    CookSocketListener(MainActivity activity) {
        mainActivity = activity;
    }
    @Override
    public void messageReceived(String message) {
        if (message.contains(Constants.READY_POSITION)) {
            BasketCook posit_cook = new Gson().fromJson(message.replaceAll(Constants.READY_POSITION, ""), BasketCook.class);
            // A position reported with status 4 is stored as status 2; any other status is kept as
            // sent.
            if (posit_cook.getStatus() == 4) posit_cook.setStatus(2);
            posit_cook.setBasketStatus(mainActivity.context);
            mainActivity.reloadFragments();
            mainActivity.runOnUiThread(() -> mainActivity.setColorService(true));
            mainActivity.mPlayer.start();
        }
        if (message.contains(Constants.COOK_ORDER)) {
            String s = message.replaceAll(Constants.COOK_ORDER, "");
            // The key to drop is the tag plus the remainder, so COOK_ORDER followed by 15 clears
            // the entry keyed COOK_ORDER15.
            if (mainActivity.toCook.containsKey(Constants.COOK_ORDER + s)) {
                mainActivity.rlockCook.lock();
                mainActivity.toCook.remove(Constants.COOK_ORDER + s);
                mainActivity.rlockCook.unlock();
            }
        }
        if (message.contains(Constants.COOK_BASKET)) {
            String s = message.replaceAll(Constants.COOK_BASKET, "");
            if (mainActivity.toCook.containsKey(Constants.COOK_BASKET + s)) {
                mainActivity.rlockCook.lock();
                mainActivity.toCook.remove(Constants.COOK_BASKET + s);
                mainActivity.rlockCook.unlock();
            }
        }
        // PING must match the whole message exactly, unlike the other tags, which are found
        // anywhere in it.
        if (message.equals(Constants.PING))
            mainActivity.runOnUiThread(() -> mainActivity.setColorCook(true));
    }
    @Override
    public void onConnected() {
        mainActivity.mTcpClientCook.sendMessage(Constants.LOGIN_NAME + mainActivity.numerator.getPersonal().toString());
        mainActivity.runOnUiThread(() -> mainActivity.setColorCook(true));
    }
}
