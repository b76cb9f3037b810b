package com.bravano.vvportal.promo.model;

/**
 * 推广钱包：余额、累计返利、累计提现、本月返利
 */
public class PromoWallet {
    public double amount;
    public double rebateTotal;
    public double cashTotal;
    public double thisMonthRebate;

    public PromoWallet(double amount, double rebateTotal, double cashTotal, double thisMonthRebate) {
        this.amount = amount;
        this.rebateTotal = rebateTotal;
        this.cashTotal = cashTotal;
        this.thisMonthRebate = thisMonthRebate;
    }
}
