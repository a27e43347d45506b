package com.ralbelio.www.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.base.BaseActivity;
import com.ralbelio.www.model.request.CarFilterOptions;
import com.ralbelio.www.views.adapter.ColorPickerAdapter;

import java.util.Collections;

/**
 * 选择颜色. Lists the app's colours; a tap returns the pick with result code 400: "colorname" is
 * its name and "colorParam" its 1-based number in CarFilterOptions.COLORS (the code the server
 * takes), both empty for "不限". Back returns nothing, so the caller keeps its colour.
 */
public class SelectedColorActivity extends BaseActivity implements View.OnClickListener {

    public static final int RESULT_CODE_SELECT = 400;
    public static final String EXTRA_COLOR_NAME = "colorname";
    public static final String EXTRA_COLOR_PARAM = "colorParam";

    /**
     * The swatch of each colour, in the order of CarFilterOptions.COLORS.
     */
    private static final String[] COLOR_CODES = {"#000000", "#FFFFFF", "#9E9E9E", "#E53935", "#FB8C00",
            "#FDD835", "#43A047", "#1E88E5", "#795548", "#8E24AA", "#F1DDB5", "#CFD8DC"};

    private ColorPickerAdapter adapter;
    /**
     * ColorPickerAdapter reads row i of the whole table from every item, so each item is the
     * table: {swatch, name} per colour.
     */
    private String[][] colors;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_color);
        ((TextView) findViewById(R.id.title)).setText("选择颜色");
        findViewById(R.id.title).setVisibility(View.VISIBLE);

        ImageView iv = findViewById(R.id.iv_left);
        iv.setImageResource(R.drawable.ic_back_btn);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);

        TextView rightTv = findViewById(R.id.right_tv);
        rightTv.setText("不限");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(this);

        colors = new String[CarFilterOptions.COLORS.length][];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = new String[]{COLOR_CODES[i], CarFilterOptions.COLORS[i][0]};
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ColorPickerAdapter(this);
        recyclerView.setAdapter(adapter);

        // The colour already chosen, if any, starts marked.
        Bundle data = getIntent().getExtras();
        String current = data != null ? data.getString(EXTRA_COLOR_NAME) : null;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i][1].equals(current)) {
                adapter.selectedIndex = i;
            }
        }
        adapter.setData(Collections.nCopies(colors.length, colors), true);
    }

    /**
     * Returns the adapter's selected colour; with none selected (-1) the colour is cleared.
     */
    public void confirmSelection() {
        int index = adapter.selectedIndex;
        Intent data = new Intent();
        if (index >= 0) {
            data.putExtra(EXTRA_COLOR_NAME, colors[index][1]);
            data.putExtra(EXTRA_COLOR_PARAM, String.valueOf(index + 1));
        } else {
            data.putExtra(EXTRA_COLOR_NAME, "");
            data.putExtra(EXTRA_COLOR_PARAM, "");
        }
        setResult(RESULT_CODE_SELECT, data);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.right_tv:
                adapter.selectedIndex = -1;
                confirmSelection();
                break;
            default:
                break;
        }
    }
}
