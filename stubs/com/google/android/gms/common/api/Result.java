// Stand-in for Google Play services (common.api.Result): what every API call answers with.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
