package com.bravano.vvportal.vip;

import com.bravano.vvportal.model.BookStateListener;
import java.util.ArrayList;
import java.util.List;

/**
 * VIP 卡及其价格
 */
public class VipCard {
    public int id;
    public String name;
    public String rechargeDesc;
    public String desc;
    public int type;
    public ArrayList<BookStateListener> prices;

    public VipCard(int id, String name, String rechargeDesc, String desc, int type, ArrayList<BookStateListener> prices) {
        this.id = id;
        this.name = name;
        this.rechargeDesc = rechargeDesc;
        this.desc = desc;
        this.type = type;
        this.prices = prices;
    }
}
