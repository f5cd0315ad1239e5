package firebase.auth;

import java.util.Map;

/**
 * The module versions the clients were built for.
 */
final class ModuleVersions {

  final int gmsCoreVersion;
  final int loaderVersion;

  ModuleVersions(int gmsCoreVersion, int loaderVersion, Map<String, Integer> featureVersions) {
    this.gmsCoreVersion = gmsCoreVersion;
    this.loaderVersion = loaderVersion;
  }
}
