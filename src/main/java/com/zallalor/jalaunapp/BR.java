package com.zallalor.jalaunapp;

/**
 * Ids of the data-binding variables, as passed to setVariable and notifyPropertyChanged; the
 * binding classes use these numbers.
 */
public class BR {
  public static final int _all = 0;

  public static final int category = 3;

  public static final int feed = 2;

  public static final int group = 5;

  public static final int media = 6;

  public static final int message = 7;

  public static final int news = 1;

  public static final int place = 4;

  public static final int placeroom = 8;

  public static final int user = 9;
}
