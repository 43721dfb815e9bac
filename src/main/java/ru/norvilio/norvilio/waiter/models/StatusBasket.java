/*
 * Maps a numeric status code from 0 to 5 to a display label and to a color taken from the
 * resources of a MainActivity.
 */
package ru.norvilio.norvilio.waiter.models;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;

public class StatusBasket {
    private int color;
    private String textStatus;
    private Integer status;

    public StatusBasket(){}

    private MainActivity mainActivity;


    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
     * status must be non-null, since the switch unboxes it. A value outside 0 to 5 leaves the
     * previous label, which is null before any match.
     */
    public String getTextStatus(){
        switch (this.status){
            case 0: textStatus = "новый"; break;
            case 1: textStatus = "приготовление"; break;
            case 2: textStatus = "готов к выдаче"; break;
            case 3: textStatus = "отмена"; break;
            case 4: textStatus = "выдан"; break;
            case 5: textStatus = "замена"; break;
        }
        return textStatus;
    }

    /**
     * setMainActivity must be called first, because colors are looked up through its resources. An
     * unknown status returns the last color held: 0 at first, or whatever setColor stored.
     */
    public int getColor() {
        switch (this.status){
            case 0: color = mainActivity.getResources().getColor(R.color.menuSecondBack); break;
            case 1: color = mainActivity.getResources().getColor(R.color.status2); break;
            case 2: color = mainActivity.getResources().getColor(R.color.status3); break;
            case 3: color = mainActivity.getResources().getColor(R.color.status9); break;
            case 4: color = mainActivity.getResources().getColor(R.color.status6); break;
            case 5: color = mainActivity.getResources().getColor(R.color.status7); break;
        }
        return color;
    }
}
