// Stand-in for the commerce SDK's toast helper com.evrotia.commerce.utils.q: a(context, text,
// long) shows the text as a toast (long when the flag is set).
package com.evrotia.commerce.utils;

import android.content.Context;
import android.widget.Toast;

public class q {

    public static void a(Context context, String text, boolean longDuration) {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
