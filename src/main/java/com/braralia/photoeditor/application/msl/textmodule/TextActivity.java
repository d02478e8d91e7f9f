package com.braralia.photoeditor.application.msl.textmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.braralia.photoeditor.application.R;

/**
 * Lets the user type a text sticker's text. It receives the sticker's keys (X, Y, wi, he, text,
 * fontName, tColor, tAlpha, shadowColor, shadowProg, bgDrawable, bgColor, bgAlpha, rotation) and
 * returns all of them with the typed text and RESULT_OK. Empty text is refused; back cancels.
 */
public class TextActivity extends Activity {
    private EditText textInput;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_text);
        textInput = findViewById(R.id.text_input);
        textInput.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textInput.getText().toString();
                if (text.trim().isEmpty()) {
                    Toast.makeText(TextActivity.this, getResources().getString(R.string.extra_text_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle extras = new Bundle(getIntent().getExtras());
                extras.putString("text", text);
                // New text sends bgDrawable as an int, an edit as a String: it goes back as a String.
                extras.putString("bgDrawable", String.valueOf(getIntent().getExtras().get("bgDrawable")));
                setResult(RESULT_OK, new Intent().putExtras(extras));
                finish();
            }
        });
    }
}
