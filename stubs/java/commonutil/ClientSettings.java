package commonutil;

// Stands in for Play services' ClientSettings (play-services-base): the account and scopes a client is built
// with; a client bound to its service without an account has none.
public final class ClientSettings {
}
