package firebase.auth;

/**
 * Options a client is built with; useDynamite tells the dynamite client's options from the bundled client's.
 */
public abstract class BaseAuthOptions {

  boolean useDynamite;

  public abstract BaseAuthOptions copy();
}
