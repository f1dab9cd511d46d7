/*
 * Shows the terms text of the cached deal detail, passing the tos layout to the base class's
 * two-argument onCreate before looking up the text view.
 */
package com.milenex.inphoshop.android.activity.view;

import android.os.Bundle;
import android.widget.TextView;

import com.milenex.inphoshop.android.activity.BaseScreenActivity;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.field.model.data.DataCache;

public class TermsConditionsActivity extends BaseScreenActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.tos);
        TextView txtTerms = (TextView) findViewById(R.id.tosTxt);
        // Requires a cached deal detail; its terms string goes into the view as is.
        txtTerms.setText(DataCache.getInstance().getDetailDeal().getTerms());

    }

}
