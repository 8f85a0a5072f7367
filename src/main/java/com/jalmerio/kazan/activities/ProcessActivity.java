/*
 * Lets the user pick a quantity for one service and confirm an order for it. The service's limits,
 * type, texts and icon choice come from the launching Intent. A sectioned BubbleSeekBar is built
 * over minLimit..maxLimit, and each move copies the chosen quantity into two text views. The
 * confirm button checks the Constants system-open flag and the "userc" credit balance in
 * preferences before it opens a ServiceDialog. That dialog gets a ServiceModel, the typed username
 * and the quantity. A banner ad is requested at the end of onCreate, and its container stays
 * hidden until an ad loads.
 */
package com.jalmerio.kazan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jalmerio.kazan.App;
import com.jalmerio.kazan.R;
import com.jalmerio.kazan.dialogs.ServiceDialog;
import com.jalmerio.kazan.models.ServiceModel;
import com.jalmerio.kazan.utils.Constants;
import com.xw.repo.BubbleSeekBar;

public class ProcessActivity extends AppCompatActivity {
    LinearLayout ln_confirm, ad_container;
    EditText username;
    TextView amount, creditView, info, infoTx;
    BubbleSeekBar range;
    Activity activity;
    /**
     * service_id, type, header and text come from the Intent and are packed into the ServiceModel
     * on confirm. section holds the section count that is handed to the seek bar builder.
     */
    int service_id, minLimit, maxLimit, type, section, id, sectionSize;
    Context context;
    String text, header;
    ImageView infoImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testlayout2);
        Intent intent = getIntent();
        ad_container = findViewById(R.id.ad_container);
        // The ad container starts hidden so the layout keeps no blank space unless onAdLoaded
        // later shows it.
        ad_container.setVisibility(View.GONE);
        // Missing extras fall back to the defaults given here: limits of 0, type 6001 and id 1,
        // which selects the second label and icon below.
        service_id = intent.getIntExtra("service_id", 0);
        minLimit = intent.getIntExtra("minLimit", 0);
        maxLimit = intent.getIntExtra("maxLimit", 0);
        type = intent.getIntExtra("type", 6001);
        text = intent.getStringExtra("text");
        header = intent.getStringExtra("header");
        id = intent.getIntExtra("id", 1);
        infoImg = findViewById(R.id.infoImg);
        infoTx = findViewById(R.id.InfoTx);
        // id picks the label and icon shown in the header. Any value other than 0, 1 or 2 leaves
        // whatever the layout defines.
        switch (id) {
            case 0:
                infoTx.setText("Takipçi Hizmeti");
                infoImg.setImageDrawable(getResources().getDrawable(R.drawable.follower));
                break;
            case 1:
                infoTx.setText("Beğeni Hizmeti");
                infoImg.setImageDrawable(getResources().getDrawable(R.drawable.heart));
                break;
            case 2:
                infoTx.setText("İzlenme Hizmeti");
                infoImg.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                break;
        }
        range = findViewById(R.id.range);
        amount = findViewById(R.id.amount);
        info = findViewById(R.id.info_service);
        // These first texts read the bar's progress before the config builder below sets min, max
        // and progress. The first change callback then replaces them.
        info.setText(range.getProgress() + " " + header);
        amount.setText("" + range.getProgress());
        creditView = findViewById(R.id.creditView);
        creditView.setText(App.getPreferences().getString("userc", "0") + " Kredi");
        username = findViewById(R.id.username);
        ln_confirm = findViewById(R.id.ln_confirm);
        username.setHint(text);
        activity = this;
        context = this;
        // A maxLimit up to 1000 gets 5 sections and anything larger gets 10; both of the later
        // branches set 10. For example, maxLimit 800 gives 5 and maxLimit 5000 gives 10.
        // sectionSize is set only in the first branch.
        if (maxLimit <= 1000) {
            range.getConfigBuilder().sectionCount(5);
            section = 5;
            sectionSize = 18;
        } else if (maxLimit > 3000) {
            range.getConfigBuilder().sectionCount(10);
            section = 10;
        } else {
            range.getConfigBuilder().sectionCount(10);
            section = 10;
        }
        // build() applies the whole configuration at once. The range runs from minLimit to
        // maxLimit, and the thumb starts at minLimit. With seekBySection the thumb moves section
        // by section. For example, min 100, max 1000 and 5 sections put marks 180 apart.
        range.getConfigBuilder()
                .min(minLimit)
                .max(maxLimit)
                .progress(minLimit)
                .sectionCount(section)
                .trackColor(ContextCompat.getColor(context, R.color.bsb_track_color))
                .secondTrackColor(ContextCompat.getColor(context, R.color.bsb_bubble_color))
                .thumbColor(ContextCompat.getColor(context, R.color.bsb_bubble_color))
                .showSectionText()
                .sectionTextColor(ContextCompat.getColor(context, R.color.white))
                .sectionTextSize(18)
                .showThumbText()
                .thumbTextColor(ContextCompat.getColor(context, R.color.light_gray))
                .thumbTextSize(18)
                .bubbleColor(ContextCompat.getColor(context, R.color.white))
                .bubbleTextSize(18)
                .showSectionMark()
                .seekBySection()
                .autoAdjustSectionMark()
                .sectionTextPosition(1)
                .build();
        range.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // The callback reads range.getProgress() instead of the progress argument. Both
                // views get the same number, and info appends the service header.
                info.setText(range.getProgress() + " " + header);
                amount.setText("" + range.getProgress());
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            }
        });
        ln_confirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A system-open flag of 1 allows ordering; any other value only shows the
                        // maintenance toast. SplashActivity sets this flag before login.
                        if (Constants.getSystem_open() == 1) {
                            // The stored credit is a string and is parsed on every click. A
                            // quantity equal to the balance is allowed. For example, a balance of
                            // 500 lets 500 through, but 501 shows the insufficient-credit toast.
                            if (Integer.parseInt(App.getPreferences().getString("userc", "0")) >= range.getProgress()) {
                                ServiceModel model = new ServiceModel(header, service_id, type, text);
                                ServiceDialog dialog = new ServiceDialog(activity, model, username.getText().toString(), range.getProgress());
                                // A transparent window background lets the dialog's own layout be
                                // the only visible frame.
                                dialog.getWindow().setBackgroundDrawable(
                                        new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            } else {
                                Toast.makeText(context, "Yetersiz kredi!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Sistem şuan bakım modundadır. Kredi kazanmaya devam edebilirsiniz. En kısa sürede sistem tekrardan aktif olacaktır!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Mobile Ads is initialized with the app id resource before the banner is created and its
        // request is built.
        MobileAds.initialize(this,
                getResources().getString(R.string.app_id));
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad_container.setVisibility(View.VISIBLE);
                // The parent check keeps the same AdView from being added twice if onAdLoaded
                // fires again. Android throws IllegalStateException when a view that already has a
                // parent is added.
                if (adView.getParent() == null) {
                    ad_container.addView(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity and returns to whatever is below it in the task.
        finish();
    }
}
