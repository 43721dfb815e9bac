/*
 * Listens to the order monitor socket: any message equal to a key in toMonOrder removes that entry
 * under rlockMonOrder, and connecting turns the order monitor indicator on. Unlike the other
 * socket listeners, it sends no login message.
 */
package ru.norvilio.norvilio.waiter;

import ru.norvilio.norvilio.waiter.utils.SocketClient;

class OrderMonitorSocketListener implements SocketClient.OnMessageReceived {
    final MainActivity mainActivity;
    OrderMonitorSocketListener(MainActivity activity) {
        mainActivity = activity;
    }
    @Override
    public void messageReceived(String message) {
        if (mainActivity.toMonOrder.containsKey(message)) {
            mainActivity.rlockMonOrder.lock();
            mainActivity.toMonOrder.remove(message);
            mainActivity.rlockMonOrder.unlock();
        }
    }
    @Override
    public void onConnected() {
        mainActivity.runOnUiThread(() -> mainActivity.setColorOrderMon(true));
    }
}
