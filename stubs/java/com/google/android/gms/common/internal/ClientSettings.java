// Stands in for Play services' ClientSettings (play-services-base): the account and scopes a client is built
// with; a client bound to its service without an account has none.
package com.google.android.gms.common.internal;

public final class ClientSettings {
}
