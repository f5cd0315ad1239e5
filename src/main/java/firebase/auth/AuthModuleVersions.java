package firebase.auth;

/**
 * The module versions AuthClientLoader probes once per process; -1 means not yet probed.
 */
final class AuthModuleVersions {

  static int gmsCoreVersion = -1;
  static int loaderVersion = -1;

  private AuthModuleVersions() {
  }
}
