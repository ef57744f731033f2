/*
 * Parses the extra into one JSONArray that the list and all its rows share. Each row binds to the
 * entry at its position and writes typed text straight back into that entry, so when OK is pressed
 * the array already holds the edits. Nothing adds entries to the array or removes them from it.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker.text;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbeza.anniversaryslideshowmaker.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Edits the template's texts: one field per entry of the "TextJSON" array, hinted with its
 * replace_key. OK returns the array with each replaced_value set as the "TextValues" extra.
 */
public class TextPickerActivity extends AppCompatActivity {
    public JSONArray json_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_picker);
        try {
            // A malformed extra falls into the catch and gives an empty array. The screen then
            // shows no rows, and OK returns "[]".
            json_array = new JSONArray(getIntent().getStringExtra("TextJSON"));
        } catch (JSONException e) {
            json_array = new JSONArray();
        }
        RecyclerView rvPicker = findViewById(R.id.rvPicker);
        rvPicker.setLayoutManager(new LinearLayoutManager(this));
        rvPicker.setAdapter(new TextAdapter());

        findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the whole array as text. The entries stay in their original order and keep
                // the keys they came with, plus any replaced_value the rows wrote.
                setResult(RESULT_OK, new Intent().putExtra("TextValues", json_array.toString()));
                finish();
            }
        });
    }

    class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextHolder> {

        /**
         * Each holder is its own watcher and is attached once, in the constructor. The watcher
         * therefore follows the holder as it is rebound to other positions, and listeners never
         * pile up.
         */
        class TextHolder extends RecyclerView.ViewHolder implements TextWatcher {
            EditText et_name;

            TextHolder(View view) {
                super(view);
                et_name = view.findViewById(R.id.et_name);
                et_name.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /** Keeps the typed text as the entry's replaced_value. */
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The position is read at edit time, so the text goes to the entry the holder
                    // shows now. NO_POSITION (-1) is skipped rather than used as an index.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        json_array.getJSONObject(getAdapterPosition()).put("replaced_value", s.toString());
                    }
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
        }

        @Override
        public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_text_picker, parent, false));
        }

        @Override
        public void onBindViewHolder(TextHolder holder, int position) {
            holder.et_name.setHint(json_array.optJSONObject(position).optString("replace_key"));
            // When an entry has no replaced_value, the field starts empty, because optString
            // returns "".
            holder.et_name.setText(json_array.optJSONObject(position).optString("replaced_value"));
        }

        @Override
        public int getItemCount() {
            // There is one row per array entry, and that count does not change while the screen is
            // open.
            return json_array.length();
        }
    }
}
