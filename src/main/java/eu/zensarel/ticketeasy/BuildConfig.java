package eu.zensarel.ticketeasy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "eu.zensarel.ticketeasy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodTicketEasy";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "2.4.0";
  // Field from product flavor: prod
  public static final String FLAVOR_version = "prod";
  // Field from product flavor: ticketEasy
  public static final String FLAVOR_sseVersion = "ticketEasy";
}
