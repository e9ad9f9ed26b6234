/*
 * Holds one reservation list entry as seven strings: estimated wait, appointment name, order
 * number, reservation number, how many are ahead, state and date-time. The constructor takes them
 * in exactly that order, and because all are Strings, swapping two arguments still compiles and
 * stores the values in the wrong fields.
 */
package com.jd.goldenshield.bean;

/**
 * 我的预约列表尺子
 * 
 */

public class MyReservationBean {
    public String estimatedTime;//预计等待时间
    public String appointment_name;//预约加油
    public String order_number ;//订单号
    public String reservation_numbe;//预约号
    public String front_number;//前面几位
    public String state;//状态
    public String date;//日期及时间


    public MyReservationBean(String estimatedTime, String appointment_name, String order_number,
                             String reservation_numbe, String front_number, String state,String date) {
        this.estimatedTime = estimatedTime;
        this.appointment_name = appointment_name;
        this.order_number = order_number;
        this.reservation_numbe = reservation_numbe;
        this.front_number = front_number;
        this.state = state;
        this.date=date;

    }

}
