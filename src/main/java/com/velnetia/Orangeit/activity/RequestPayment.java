/*
 * Lets the user ask for funds to be added, paid either in cash or through Paytm with a transaction
 * id and a screenshot. onCreate clears the shared Utils.uploadBitmap and wires the mode radio
 * buttons that show or hide the Paytm fields. It also checks the form before requestForPayment
 * posts a "fund_add" request. Picking a screenshot runs selectImage, then
 * onRequestPermissionsResult if storage permission had to be asked, then onActivityResult, which
 * stores the image in Utils.uploadBitmap and previews it. requestForPayment later Base64-encodes
 * that bitmap through imageToString.
 */
package com.velnetia.Orangeit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPayment extends AppCompatActivity {
    EditText amount,paytmId,note;
    RadioGroup paymentMode;
    RadioButton cash,paytm;
    Button paymentRequest;
    /**
     * attachment opens the image picker; paytm_trans_pic previews the picked image.
     */
    ImageView attachment,paytm_trans_pic;
    /**
     * Holds the Paytm-only fields and is shown when the Paytm button is clicked.
     */
    LinearLayout paytmOption;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_payment);
        getSupportActionBar().setTitle("Payment Request ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        amount = (EditText) findViewById(R.id.amount);
        cash = (RadioButton) findViewById(R.id.cash);
        paytm = (RadioButton) findViewById(R.id.paytm);
        paytmId = (EditText) findViewById(R.id.paytmid);
        paytm_trans_pic = (ImageView) findViewById(R.id.paytm_trans_pic);
        paymentRequest = (Button) findViewById(R.id.payment_request);
        attachment = (ImageView) findViewById(R.id.attachment);
        paytmOption = (LinearLayout) findViewById(R.id.paytmOption);
        note= (EditText) findViewById(R.id.note);
        paymentMode=(RadioGroup)findViewById(R.id.paymentMode);
        // A screenshot picked on an earlier visit is not this payment's.
        Utils.uploadBitmap=null;

        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        // Fires whenever the cash button's checked state changes, in either direction, and hides
        // the Paytm fields and the preview. The picked bitmap itself stays in Utils.uploadBitmap.
        cash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                paytmOption.setVisibility(View.GONE);
                paytm_trans_pic.setVisibility(View.GONE);
            }
        });
        // This is a click listener, not a checked-change listener, so only a tap on the button
        // reveals the Paytm fields. The preview appears only after an image is picked.
        paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paytmOption.setVisibility(View.VISIBLE);
            }
        });

        paymentRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure. The transaction id and the
                // screenshot are required only in Paytm mode.
                if (amount.getText().length() == 0) {
                    amount.setError("Please enter amount");
                } else if (paytm.isChecked()&&paytmId.getText().length() == 0) {
                    paytmId.setError("Enter paytm transaction Id");

                } else if (note.getText().length() == 0)
                {
                    note.setError("remarks required");
                } else if (paytm.isChecked() && Utils.uploadBitmap == null) {
                    Toasty.warning(RequestPayment.this, "Please attach the payment screenshot", Toast.LENGTH_SHORT).show();
                }
                else {
                    requestForPayment();
                }
            }
        });
    }

    private void requestForPayment() {
        final ProgressDialog progressDialog = new ProgressDialog(RequestPayment.this);
        progressDialog.setMessage("Please wait");
        // Not cancelable, so the user cannot leave the dialog while the request is in flight; each
        // listener dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Map<String ,String> jsonParams= new HashMap<>();
        jsonParams.put("method","fund_add");
        jsonParams.put("userid",PreferenceUtil.getData("userId",RequestPayment.this));
        jsonParams.put("session",PreferenceUtil.getData("sessionID",RequestPayment.this));
        // amount and note are sent as typed; the amount is only checked for being non-empty.
        jsonParams.put("amount",amount.getText().toString());
        jsonParams.put("note",note.getText().toString());
        // If neither mode is checked, no paytype is sent. The Paytm branch encodes the static
        // Utils.uploadBitmap, the image picked on this screen.
        switch (paymentMode.getCheckedRadioButtonId()){
            case R.id.cash:
                // paytype "0" marks cash, and no image or transaction id is sent.
                jsonParams.put("paytype","0");
                break;
            case R.id.paytm:
                // Encoding here relies on the submit checks having confirmed that
                // Utils.uploadBitmap is non-null in Paytm mode.
                String imgString=imageToString();
                Log.d("BASE64",imgString);
                jsonParams.put("paytype","1");
                jsonParams.put("img",imgString);
                jsonParams.put("payid",paytmId.getText().toString());
                break;
        }
        RequestQueue requestQueue=Utils.getRequestQueue(this);
        // The listener reads "error" and "message"; a missing key falls to the catch, which shows
        // a generic toast.
        CustomRequest customRequest=new CustomRequest(Request.Method.POST, Utils.mAPI, jsonParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responses) {
                try {
                    // Only "error" "false" shows the success toast and closes the screen; any other
                    // answer shows the server's message and keeps the form. The dialog is
                    // dismissed in every case.
                    if (responses.getString("error").equalsIgnoreCase("false")){
                        Toasty.success(RequestPayment.this, responses.getString("message"), Toast.LENGTH_SHORT).show();
                        // The form closes only after a success, so after a server error the user
                        // can correct it and send again.
                        finish();
                    } else {
                        Toasty.error(RequestPayment.this, responses.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.error(RequestPayment.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                Log.d("progressRESPONCEs" , responses.toString());
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("progressRESPONCEERR" , String.valueOf(error.getMessage()));
                progressDialog.dismiss();
                Toasty.error(RequestPayment.this, " "+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(customRequest);
    }

    /**
     * Request code ACTION_GALLERY is the image pick and READ_EXTERNAL_STORAGE_PERMISSION is the
     * permission request. Below API 23 there are no runtime requests, so nothing is asked.
     */
    private void selectImage() {
        // If permission is already held, the chooser opens at once. Otherwise the permission
        // request goes out, and onRequestPermissionsResult opens the same chooser after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"),Utils.ACTION_GALLERY);
        } else {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},Utils.READ_EXTERNAL_STORAGE_PERMISSION);
            }
        }
    }

    /**
     * Turns Utils.uploadBitmap into the text sent as "img": JPEG at quality 100, then Base64 with
     * DEFAULT flags, which wrap the output into lines. It must only be called when the bitmap is
     * non-null.
     */
    private String imageToString() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Utils.uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imgBytes = byteArrayOutputStream.toByteArray();
        String encodeImage = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        Log.d("BASE 64 >>> ", encodeImage);

        return encodeImage;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode==Utils.READ_EXTERNAL_STORAGE_PERMISSION){
            // An empty grantResults or a denial leaves the picker closed; the user has to tap the
            // attachment again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"),Utils.ACTION_GALLERY);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results from other requests, cancelled picks and empty intents.
        if(resultCode== Activity.RESULT_OK && requestCode==Utils.ACTION_GALLERY && data != null) {
            Uri path = data.getData();
            try {
                // Decodes the full image the content URI points to and replaces any earlier pick,
                // so only the last chosen screenshot is sent.
                Utils.uploadBitmap= MediaStore.Images.Media.getBitmap(getContentResolver(), path);
                // The preview appears only after a successful decode; a read failure leaves any
                // earlier bitmap in place.
                paytm_trans_pic.setImageBitmap(Utils.uploadBitmap);
                paytm_trans_pic.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
                Toasty.error(this, "Could not read the picked image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
