package never.slave.again.xls;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
