package rich;

/** Stand-in for the install-attribution SDK's listener: receives the install parameters (JSON). */
public interface ShareInstallListener {
    void onInstallInfo(String info);
}
