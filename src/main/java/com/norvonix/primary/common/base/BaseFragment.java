/*
 * Gives each fragment its own HTTP client, built in onCreate, whose requests are cancelled when
 * the view is torn down, plus a toast helper that does nothing once the fragment is detached.
 */
package com.norvonix.primary.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.norvonix.primary.common.network.MyAsyncHttpClient;

/**
 * The basic fragment with client.
 */

public class BaseFragment extends Fragment {
    protected AsyncHttpClient client;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = MyAsyncHttpClient.createClient(getContext());
    }

    @Override
    public void onDestroyView() {
        // Requests end with the view, not the fragment: onCreate is not rerun when a back-stack
        // fragment rebuilds its view, so the same client is reused.
        client.cancelAllRequests(true);
        super.onDestroyView();
    }

    protected void showToast(String string) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
        }
    }
}
