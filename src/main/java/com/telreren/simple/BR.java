/*
 * Assigns each bindable property name a fixed integer id, in alphabetical order after _all.
 * InjectionHeader passes these ids to notifyPropertyChanged, and DataBinderMapperImpl maps the
 * same numbers back to the same names.
 */
package com.telreren.simple;

public class BR {
  /**
   * Id 0 stands for every property at once, so the ids of named properties run from 1 to 19.
   */
  public static final int _all = 0;

  public static final int editableHeader = 1;

  public static final int enableXOnlineHost = 2;

  public static final int extraHeaders = 3;

  public static final int host = 4;

  public static final int injectionHeader = 5;

  public static final int injectionHost = 6;

  public static final int injectionLine = 7;

  public static final int injectionMethod = 8;

  public static final int injectionMode = 9;

  public static final int injectionUrl = 10;

  public static final int name = 11;

  public static final int payload = 12;

  public static final int portString = 13;

  public static final int proxyEnabled = 14;

  public static final int proxyServer = 15;

  public static final int queries = 16;

  public static final int sniHost = 17;

  public static final int type = 18;

  public static final int urlType = 19;
}
