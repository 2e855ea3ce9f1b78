/*
 * Landing screen that loads its background with Picasso, sizes the scan label and button text from
 * dimension resources, and wires up the buttons. The scan button opens BluetoothScanActivity2, and
 * the about, shop, contact and privacy buttons each open a web page with an ACTION_VIEW intent.
 * onCreate must run creatButton before the listener and text-size calls, because those use the
 * fields it fills. On first launch it also stores zero for the restricted time and the
 * failed-login count, so later loads find values.
 */
package com.evdalio.wolf1834;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class LandingActivity extends AppCompatActivity
{
  Button shopButton;
  Button aboutButton;
  Button contactButton;
  Button privacyPolicyButton;
  ImageButton scanButton;
  LinearLayout mainLayout;
  TextView scanButtonTextView;
  ImageView mainBackgroundImageView;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_landing);
    mainBackgroundImageView = (ImageView) findViewById(R.id.activity_landing_background_image_view);
    // Uses the same drawable as placeholder so the background is never blank. fit waits for the
    // view to be measured, centerCrop fills it and trims the overflow, and noFade skips the
    // fade-in.
    Picasso.get()
        .load(R.drawable.landing)
        .placeholder(R.drawable.landing)
        .fit()
        .centerCrop()
        .noFade()
        .into(mainBackgroundImageView);
    scanButtonTextView=(TextView) findViewById(R.id.Landing_textView_scan);
    scanButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.landing_dialog_textSize));
    // The button fields stay null until this call, so the listener setup and setTextSize calls
    // must stay after it.
    creatButton();
    setAllButtonOnTouchListener();
    setAllButtonOnClickListener();
    shopButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.landing_dialog_textSize));
    aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.landing_dialog_textSize));
    contactButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.landing_dialog_textSize));
    // The privacy policy button uses the smaller text dimension, unlike the other three buttons.
    privacyPolicyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.landing_dialog_small_textSize));
    // Writes a default only when nothing is stored, so a saved restriction time or login count is
    // not reset on each launch.
    if(Utils.loadRestrictedTime(getApplicationContext())==null){
      Utils.saveRestrictedTime(getApplicationContext(),0L);
    }
    if(Utils.loadIncorrectLogin(getApplicationContext())==null){
      Utils.saveIncorrectLogin(getApplicationContext(),0);
    }
  }

  public void creatButton(){
    scanButton=(ImageButton)findViewById(R.id.Landing_Button_Scan);
    aboutButton=(Button) findViewById(R.id.Landing_Button_About);
    shopButton=(Button)findViewById(R.id.Landing_Button_Shop);
    contactButton=(Button)findViewById(R.id.Landing_Button_Contact);
    privacyPolicyButton=(Button)findViewById(R.id.Landing_Button_Privacy_Policy);
  }

  public void setAllButtonOnTouchListener() {
    // Only the image scan button gets the highlighting touch listener; the four text buttons have
    // click listeners only.
    scanButton.setOnTouchListener(new ButtonHighlighterOnTouchListener(scanButton));
  }

  public void setAllButtonOnClickListener() {
    scanButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        intentToBluetoothScanActivity();
      } });
    aboutButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
      // ACTION_VIEW with a web URI hands the page to whichever app on the device handles links.
      Intent intent=new Intent( Intent.ACTION_VIEW,Uri.parse("https://www.winder-shop.example/about/"));
      startActivity(intent);
      } });
    shopButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
      Intent intent=new Intent( Intent.ACTION_VIEW,Uri.parse("https://www.winder-shop.example/category/watch-winders/filter:/"));
      startActivity(intent);
      } });
    contactButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
      Intent intent=new Intent( Intent.ACTION_VIEW,Uri.parse("https://www.winder-shop.example/contact/"));
      startActivity(intent);
      } });
    privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
      Intent intent=new Intent( Intent.ACTION_VIEW,Uri.parse("https://privacy.winder-shop.example"));
      startActivity(intent);
      } });
  }
  // Back press is ignored on the landing screen
  public void onBackPressed() {

  }
  public void intentToBluetoothScanActivity() {
    Log.d("DEBUG","intentToMultiWinderControlActivity");
    // Explicit intent; this activity is not finished, so it stays on the back stack beneath the
    // scan screen.
    Intent intent=new Intent(this,BluetoothScanActivity2.class);
    startActivity(intent);
  }
}
