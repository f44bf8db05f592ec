/*
 * Stand-in for the Dropbox sign-in page. AuthActivity sends the browser to
 * https://www.dropbox.com/1/connect?k=<app key>&...&state=<nonce>; resposta() turns that intent
 * into the answer the site would send back, db-<app key>://1/connect?oauth_token=oauth2:
 * &oauth_token_secret=<token>&uid=<uid>&state=<nonce>, with a token made by ServidorDropbox.
 * Delivered to the waiting AuthActivity (onNewIntent), it makes Auth.getOAuth2Token() return it.
 */
package com.dropbox.local;

import android.content.Intent;
import android.net.Uri;

public class LoginDropbox {
    public static Intent resposta(Intent site) {
        Uri pedido = site.getData();
        Uri volta = new Uri.Builder().scheme("db-" + pedido.getQueryParameter("k")).authority("1").path("/connect")
                .appendQueryParameter("oauth_token", "oauth2:")
                .appendQueryParameter("oauth_token_secret", ServidorDropbox.novoToken())
                .appendQueryParameter("uid", "1")
                .appendQueryParameter("state", pedido.getQueryParameter("state"))
                .build();
        return new Intent(Intent.ACTION_VIEW, volta);
    }
}
