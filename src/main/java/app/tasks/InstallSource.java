/*
 * Lists install sources with numeric codes, and toString prints the code, so APP_STORE prints 4.
 */
package app.tasks;

public enum InstallSource {
    DEVELOPER(1),
    USER_SIDELOAD(2),
    TEST_DISTRIBUTION(3),
    APP_STORE(4);

    private final int value;

    InstallSource(int value) {
        this.value = value;
    }

    /**
     * Checks only for null. Any non-null name, even an empty one, gives APP_STORE, and null gives
     * DEVELOPER.
     */
    public static InstallSource fromInstallerName(String installerName) {
        return installerName != null ? APP_STORE : DEVELOPER;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }
}
