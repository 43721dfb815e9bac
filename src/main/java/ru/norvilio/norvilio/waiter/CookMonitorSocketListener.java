/*
 * Handles messages from the cook monitor socket: CONNECTED turns its indicator on, and
 * STATUS_ORDER updates a stored order's status, refreshes the open basket when it shows that
 * order, lights the service indicator and plays the sound. Apart from those branches, any message
 * equal to a key in toMonPovar removes that entry under rlockMonPovar. On connection it logs in
 * with LOGIN_NAME and the staff value.
 */
package ru.norvilio.norvilio.waiter;

import ru.norvilio.norvilio.waiter.models.Order;
import ru.norvilio.norvilio.waiter.utils.Constants;
import ru.norvilio.norvilio.waiter.utils.SocketClient;
import ru.norvilio.norvilio.waiter.views.BasketFragment;

class CookMonitorSocketListener implements SocketClient.OnMessageReceived {
    final MainActivity mainActivity;
    CookMonitorSocketListener(MainActivity activity) {
        mainActivity = activity;
    }
    @Override
    public void messageReceived(String message) {
        if (message.contains(Constants.CONNECTED)) {
            mainActivity.runOnUiThread(() -> mainActivity.setColorCookMon(true));
        } else if (message.contains(Constants.STATUS_ORDER)) {
            // Any exception in this block, such as a missing comma or a non-numeric status, is
            // swallowed by the empty catch, and the remaining steps are skipped.
            try {
                // After the tag is removed the rest is split on commas; for example 57,3 gives
                // order 57 and status 3.
                String[] strOrder = message.replaceAll(Constants.STATUS_ORDER, "").split(",");
                Order order = new Order().getFromBase(strOrder[0], mainActivity.context);
                // The status is written only when the loaded order has a state, but the later
                // steps run either way.
                if (order.getState() != null)
                    order.setStatusOrder(Integer.valueOf(strOrder[1]), mainActivity.context);
                if (order.getOrder().equals(mainActivity.numerator.getNumBasOpen())) {
                    mainActivity.order.getFromBase(mainActivity.numerator.getNumBasOpen(), mainActivity.context);
                    mainActivity.basketFragment = (BasketFragment) mainActivity.manager.findFragmentByTag("basket");
                    if (mainActivity.basketFragment != null && mainActivity.basketFragment.isVisible())
                        mainActivity.runOnUiThread(() -> mainActivity.basketFragment.reloadView());
                }
                mainActivity.checkOrderStatus(order.getOrder(), mainActivity.context);
                mainActivity.runOnUiThread(() -> mainActivity.setColorService(true));
                mainActivity.mPlayer.start();
            } catch (Exception ignored) {
            }
        }
        if (mainActivity.toMonPovar.containsKey(message)) {
            mainActivity.rlockMonPovar.lock();
            mainActivity.toMonPovar.remove(message);
            mainActivity.rlockMonPovar.unlock();
        }
    }
    @Override
    public void onConnected() {
        mainActivity.mTcpClientCookMonitor.sendMessage(Constants.LOGIN_NAME + mainActivity.numerator.getPersonal().toString());
    }
}
