package com.calbedor.xizang.voice.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; the page URL comes in the EXTRA_URL argument.
 */
public class TRSFragment extends Fragment {

    public static final String EXTRA_URL = "url";

    public String getUrl() {
        Bundle args = getArguments();
        return args == null ? null : args.getString(EXTRA_URL);
    }
}
