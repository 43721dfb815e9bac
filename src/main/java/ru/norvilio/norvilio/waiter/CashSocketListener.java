/*
 * Reacts to text messages from the cash register socket by checking which protocol tags each
 * message contains, updating shared state on MainActivity and saving shift, order and check
 * numbers to the local base. Each tag check is a separate if, so a message holding several tags
 * runs every matching branch, in this order. When a reply arrives, its entry is taken out of
 * toCash while rlockCash is held. On connection it sends LOGIN_NAME followed by the staff value
 * from numerator.
 */
package ru.norvilio.norvilio.waiter;

import com.google.gson.Gson;

import ru.norvilio.norvilio.waiter.models.Order;
import ru.norvilio.norvilio.waiter.utils.Constants;
import ru.norvilio.norvilio.waiter.utils.SocketClient;
import ru.norvilio.norvilio.waiter.views.BasketFragment;

class CashSocketListener implements SocketClient.OnMessageReceived {
    final MainActivity mainActivity;
    CashSocketListener(MainActivity activity) {
        mainActivity = activity;
    }
    @Override
    public void messageReceived(String message) {
        if (message.contains(Constants.GET_SMENA)) {
            // The shift number is whatever remains after every occurrence of GET_SMENA is removed;
            // a non-numeric remainder makes Integer.valueOf throw NumberFormatException out of
            // this method.
            String s = message.replaceAll(Constants.GET_SMENA, "");
            if (mainActivity.toCash.containsKey(Constants.GET_SMENA)) {
                mainActivity.rlockCash.lock();
                mainActivity.toCash.remove(Constants.GET_SMENA);
                mainActivity.rlockCash.unlock();
            }
            mainActivity.numerator.setSmena(Integer.valueOf(s));
            mainActivity.numerator.saveToBase(mainActivity.context);
            mainActivity.runOnUiThread(() -> mainActivity.greenToast(" СМЕНА " + s + " "));
            mainActivity.smenaOpen = true;
        }
        if (message.contains(Constants.GET_NUM_ORDER)) {
            if (mainActivity.toCash.containsKey(Constants.GET_NUM_ORDER)) {
                mainActivity.rlockCash.lock();
                mainActivity.toCash.remove(Constants.GET_NUM_ORDER);
                mainActivity.rlockCash.unlock();
            }
            String stringnum = message.replaceAll(Constants.GET_NUM_ORDER, "");
            mainActivity.newCheck(stringnum);
            mainActivity.runOnUiThread(() -> mainActivity.greenToast(" ЗАКАЗ № " + stringnum + " "));
        }
        if (message.contains(Constants.SEND_ORDER)) {
            // The order arrives as JSON after the SEND_ORDER tag; it updates the stored row when
            // one with that number exists and inserts a new one otherwise.
            Order newOrder = new Gson().fromJson(message.replaceAll(Constants.SEND_ORDER, ""), Order.class);
            if (Order.exists(newOrder.getOrder(), mainActivity.context)) {
                newOrder.updateInBase(mainActivity.context);
            } else newOrder.saveToBase(mainActivity.context);
            // If this is the order currently open in the basket, the in-memory order is reloaded
            // from the base so it holds the new data.
            if (newOrder.getOrder().equals(mainActivity.numerator.getNumBasOpen()))
                mainActivity.order.getFromBase(mainActivity.numerator.getNumBasOpen(), mainActivity.context);
            // RECIVE_ORDER plus the order number is sent back to the register only after the order
            // is saved.
            mainActivity.mTcpClientCash.sendMessage(Constants.RECIVE_ORDER + newOrder.getOrder());
            mainActivity.closeAlertWait();
            // The sound and the basket redraw happen only for states below 6; an order with state
            // 6 or more is saved without them.
            if (newOrder.getState() < 6) {
                mainActivity.mPlayer.start();
                mainActivity.basketFragment = (BasketFragment) mainActivity.manager.findFragmentByTag("basket");
                if (mainActivity.basketFragment != null && mainActivity.basketFragment.isVisible())
                    mainActivity.runOnUiThread(() -> mainActivity.basketFragment.reloadView());
            }
        }
        if (message.contains(Constants.GET_CHEK)) {
            // The key for a check reply is SEND_KASSA followed by the current document number from
            // kassa, and the new check number is the numeric rest of the message.
            if (mainActivity.toCash.containsKey(Constants.SEND_KASSA + mainActivity.kassa.getNumDok())) {
                mainActivity.rlockCash.lock();
                mainActivity.toCash.remove(Constants.SEND_KASSA + mainActivity.kassa.getNumDok());
                mainActivity.rlockCash.unlock();
            }
            mainActivity.kassa.setNum(Integer.valueOf(message.replaceAll(Constants.GET_CHEK, "")));
            mainActivity.kassa.saveToBase(mainActivity.context);
            mainActivity.closeAlertWait();
        }
        if (message.contains(Constants.TABEL_CLOSE)) {
            if (mainActivity.toCash.containsKey(Constants.TABEL_CLOSE)) {
                mainActivity.rlockCash.lock();
                mainActivity.toCash.remove(Constants.TABEL_CLOSE);
                mainActivity.rlockCash.unlock();
            }
            mainActivity.runOnUiThread(() -> mainActivity.redToast(" закрыта смена на кассе "));
        }
        if (message.contains(Constants.RECIVE_ORDER)) {
            // The acknowledged order number is the remainder after removing RECIVE_ORDER; its
            // SEND_ORDER plus number entry is dropped and the register indicator turns on.
            String num = message.replaceAll(Constants.RECIVE_ORDER, "");
            if (mainActivity.toCash.containsKey(Constants.SEND_ORDER + num)) {
                mainActivity.rlockCash.lock();
                mainActivity.toCash.remove(Constants.SEND_ORDER + num);
                mainActivity.rlockCash.unlock();
            }
            mainActivity.runOnUiThread(() -> mainActivity.setColorKassa(true));
        }
        // CONNECTED and CLOSED_CONNECTION only switch the register indicator on or off.
        if (message.contains(Constants.CONNECTED))
            mainActivity.runOnUiThread(() -> mainActivity.setColorKassa(true));
        if (message.contains(Constants.CLOSED_CONNECTION))
            mainActivity.runOnUiThread(() -> mainActivity.setColorKassa(false));
    }
    @Override
    public void onConnected() {
        mainActivity.mTcpClientCash.sendMessage(Constants.LOGIN_NAME + mainActivity.numerator.getPersonal().toString());
    }
}
