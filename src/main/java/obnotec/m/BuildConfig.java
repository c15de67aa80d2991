package obnotec.m;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
