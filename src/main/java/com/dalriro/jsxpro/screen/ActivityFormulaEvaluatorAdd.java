package com.dalriro.jsxpro.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.EvalObject;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

/**
 * Editor screen that takes an optional EvalObject under the "object" extra and returns it under
 * "data" with RESULT_OK.
 */
public class ActivityFormulaEvaluatorAdd extends AppCompatActivity {

    private String tag = "EvaluatorAdd";
    private Toolbar toolbar;
    @BindView(R.id.et_criteria)
    EditText et_tql;
    private EvalObject evalObject;


    private void setupToolbar(){
        toolbar = findViewById((R.id.tool_bar));
        toolbar.setTitle("Formula Evaluator Edit");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void fillFields(){
        if(this.evalObject != null){
            et_tql.setText(evalObject.getTql());
        }
    }

    /**
     * Empty text shows an alert and keeps the screen open, though whitespace-only text passes. An
     * edited item keeps its number. A new one gets number 0, which
     * ActivityFormulaEvaluator.saveEval treats as an append.
     */
    private void submitResult(){
        if(et_tql.getText() == null) {
            UiHelper.showConfirmDialog(this, getString(R.string.formula_eval_alert_empty), "Close", null);
            return;
        }
        if(et_tql.getText().toString().equals("")) {
            UiHelper.showConfirmDialog(this, getString(R.string.formula_eval_alert_empty), "Close", null);
            return;
        }
        // Reuses the launching intent as the result, so its extras, including "object", are
        // returned too.
        Intent output = getIntent();
        if(evalObject != null) {
            evalObject.setTql(et_tql.getText().toString());
        }else{
            evalObject = new EvalObject(0, et_tql.getText().toString(), "");
        }
        output.putExtra("data", evalObject);
        setResult(RESULT_OK, output);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_formula_evaluator_add);
        ButterKnife.bind(this);
        if(getIntent().hasExtra("object")){
            evalObject = (EvalObject) getIntent().getSerializableExtra("object");
        }

        setupToolbar();
        fillFields();
        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay_dark));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_price_alert, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_save:
                CommonUtils.toggleKeyboard(this);
                submitResult();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so unhandled ones are not passed to super.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        OkhttpUtils.getInstance2(this).cancelByTag(tag);
    }
}
