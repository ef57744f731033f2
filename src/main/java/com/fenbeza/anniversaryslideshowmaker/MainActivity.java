/*
 * Every tappable view shares one click handler that branches on the view id, so a new button needs
 * both a listener registration in onCreate and a branch in onClick. The native ad callback builds
 * its view into the placeholder, and the back key opens an exit dialog instead of closing the
 * screen directly.
 */
package com.fenbeza.anniversaryslideshowmaker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbeza.anniversaryslideshowmaker.age.AnniversaryCalculaterActivity;
import com.fenbeza.anniversaryslideshowmaker.photoframe.ListFramesActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection.PhotoSelectionActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.SelectedMemoryCategoryInfo;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.TemplateActivity;

/**
 * Home screen. It opens the creation screens, shares the app, opens the store pages, shows a
 * native ad and asks before the app closes.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    FrameLayout fl_adplaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each id registered here needs a matching branch in onClick to do anything.
        findViewById(R.id.create_slideshow).setOnClickListener(this);
        findViewById(R.id.create_status).setOnClickListener(this);
        findViewById(R.id.create_photoframe).setOnClickListener(this);
        findViewById(R.id.anniversary_calculater).setOnClickListener(this);
        findViewById(R.id.ic_my_video).setOnClickListener(this);
        findViewById(R.id.ic_share_app).setOnClickListener(this);
        findViewById(R.id.ic_rate_us).setOnClickListener(this);
        findViewById(R.id.ad_birthday).setOnClickListener(this);

        fl_adplaceholder = findViewById(R.id.fl_adplaceholder);
        // The ad arrives when one loads; until then the placeholder stays empty.
        NativeUtils.getInstance().requestAd(this, ad -> {
            // Inflated with attachToRoot false so it can be added only after the placeholder is
            // emptied; passing the parent still gives it FrameLayout layout params.
            View adView = getLayoutInflater().inflate(R.layout.nativeads, fl_adplaceholder, false);
            ((TextView) adView.findViewById(R.id.ad_headline)).setText(ad.getHeadline());
            // Clearing first keeps a single ad view in the placeholder even if the callback runs
            // again.
            fl_adplaceholder.removeAllViews();
            fl_adplaceholder.addView(adView);
        });
    }

    /**
     * An id with no branch in the chain below falls through with no action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_share_app) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + "\n" + GeneralValues.package_name);
            // The chooser asks the user for a target app each time rather than using a default.
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else if (id == R.id.ic_rate_us) {
            openLink(GeneralValues.package_name);
        } else if (id == R.id.ad_birthday) {
            openLink(GeneralValues.ads_birthday);
        } else if (id == R.id.anniversary_calculater) {
            startActivity(new Intent(this, AnniversaryCalculaterActivity.class));
        } else if (id == R.id.create_photoframe) {
            startActivity(new Intent(this, ListFramesActivity.class));
        } else if (id == R.id.create_slideshow) {
            // Each slideshow is saved in a creation folder of its own, named when it is started.
            SelectedMemoryCategoryInfo.getInstance().setCreationFolderName(String.valueOf(System.currentTimeMillis()));
            startActivity(new Intent(this, PhotoSelectionActivity.class));
        } else if (id == R.id.create_status) {
            startActivity(new Intent(this, TemplateActivity.class));
        } else if (id == R.id.ic_my_video) {
            startActivity(new Intent(this, MyVideoActivity.class));
        }
    }

    /**
     * Without the catch, a device with no app for the Uri would throw ActivityNotFoundException
     * and close the app; the store and birthday links both go through here.
     */
    private void openLink(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Application not found!!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on each back press; the No button only dismisses it, so the screen
        // stays open.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dilaog_exit);
        dialog.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dialog.dismiss();
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, not just this screen.
            finishAffinity();
        });
        dialog.show();
    }
}
