/*
 * Maps a numeric order status (0 to 10) to a display label and a color resource for an order list.
 * getTextStatus builds the label and getColor builds the color, each recomputed from status on
 * every call and cached in a field. getColor reads resources through the MainActivity, so
 * setMainActivity must be called first. Status 5 is the one case that also depends on pay.
 */
package ru.norvilio.norvilio.waiter.models;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;

public class StatusOrder {
    private Integer status;
    private Integer pay;
    private String textStatus;
    /**
     * Holds whatever setColor stored only until getColor runs with a status from 0 to 10, which
     * overwrites it.
     */
    private int color;
    private MainActivity mainActivity;


    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPay() {
        return pay;
    }

    public void setPay(Integer pay) {
        this.pay = pay;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The switch unboxes status, so a null status throws NullPointerException. A value outside
     * 0..10 matches no case and returns the previous label, which is null on a fresh object.
     */
    public String getTextStatus() {
        switch (status){
            case 0 : textStatus = "новый";
                break;
            case 1 : textStatus = "принят";
                break;
            case 2 : textStatus = "коррекция";
                break;
            case 3 : textStatus = "приготовление";
                break;
            case 4 : textStatus = "готов к выдаче";
                break;
            case 5 : {
                // For status 5 the label depends on payment: a pay of 0 gives the first label and
                // any other value gives the second. A null pay throws here when it is unboxed.
                if (pay == 0) {
                    textStatus = "оплата/выдача";
                }else {
                    textStatus = "выдача/доставка";
                }
                break;}
            case 6 : textStatus = "завершен";
                break;
            case 7 : textStatus = "возврат";
                break;
            case 8 : textStatus = "отменен покупателем";
                break;
            case 9 : textStatus = "отменен продавцом";
                break;
            case 10 : textStatus = "списание продукции";
                break;

        }
        return textStatus;
    }

    /**
     * mainActivity must be set, otherwise each matched case throws NullPointerException. A status
     * value that matches no case returns the stored color unchanged.
     */
    public int getColor() {
        switch (status){
            case 0 : color = mainActivity.getResources().getColor(R.color.status0);
                break;
            case 1 : color = mainActivity.getResources().getColor(R.color.status1);
                break;
            case 2 : color = mainActivity.getResources().getColor(R.color.status2);
                break;
            case 3 : color = mainActivity.getResources().getColor(R.color.status3);
                break;
            case 4 : color = mainActivity.getResources().getColor(R.color.status4);
                break;
            case 5 : color = mainActivity.getResources().getColor(R.color.status5);
                break;
            case 6 : color = mainActivity.getResources().getColor(R.color.status6);
                break;
            case 7 : color = mainActivity.getResources().getColor(R.color.status7);
                break;
            case 8 : color = mainActivity.getResources().getColor(R.color.status8);
                break;
            case 9 : color = mainActivity.getResources().getColor(R.color.status9);
                break;
            case 10 : color = mainActivity.getResources().getColor(R.color.status9);
                break;

        }
        return color;
    }
}
