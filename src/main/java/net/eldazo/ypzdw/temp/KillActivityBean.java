/*
 * Holds an activity id, a title, and start and end times as longs.
 */
package net.eldazo.ypzdw.temp;

/**
 * 秒杀活动Bean实体
 *
 */
public class KillActivityBean {
    public int activityid;
    public long starttime;
    public long endtime;
    public String title;

}
