/*
 * Computes two counts between a From date and a To date through AgeCalculationMaster, shows the
 * text FindDayModel returns for each date, and, when From is today, lists seven upcoming yearly
 * occurrences of the To date. From starts as today. The To date is typed into day, month and year
 * fields, or picked in a DatePickerDialog. Watchers on those fields pad, clamp, advance focus,
 * clear old results and refresh the To label. Calculate checks both dates with DateValidationModel
 * before filling the counts and the list. Static fields hold the last committed dates and which
 * side the shared picker callback writes, so every instance of the activity shares them.
 */
package com.fenbeza.anniversaryslideshowmaker.age;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbeza.anniversaryslideshowmaker.GeneralValues;
import com.fenbeza.anniversaryslideshowmaker.R;

import java.text.DecimalFormat;
import java.util.GregorianCalendar;

/**
 * The activity handles the top bar back button through its own onClick. Every other button gets an
 * inner listener class attached in onCreate.
 */
public class AnniversaryCalculaterActivity extends AppCompatActivity implements View.OnClickListener {
    private static String[] CATEGORYSPINNERLIST = {"Birthday", "Anniversary"};
    private Button btnCalculate;
    private InputMethodManager imm;
    private EditText etTDD, etTMM, etTYYYY;
    private TextView etFDD, etFMM, etFYYYY;
    private TextView tvFDayOrError, tvTDayOrError, tvNBRday, tvNBRmonth;
    private LinearLayout llUpcomingBHolder;
    /**
     * These are the last committed From and To dates, as day, 1-based month and year. They are
     * static, so all instances share them and they outlive any one instance. onCreate seeds both
     * with today, Reset reseeds From, and Calculate and the pickers overwrite them.
     */
    private static int dpFdd, dpFmm, dpFyyyy;
    private static int dpTdd, dpTmm, dpTyyyy;
    private static Boolean isImageSelect = false;
    /**
     * A fresh CurrentDateModel is built each time the screen compares against today, instead of
     * reusing the one from onCreate.
     */
    private CurrentDateModel cdm;

    /**
     * Seven date labels and seven day labels, one pair per year, filled by setUpcomingBirthday in
     * order from the nearest year.
     */
    private TextView tvUBDateOne, tvUBDateTwo, tvUBDateThree, tvUBDateFour, tvUBDateFive, tvUBDateSix, tvUBDateSeven;
    private TextView tvUBDayOne, tvUBDayTwo, tvUBDayThree, tvUBDayFour, tvUBDayFive, tvUBDaySix, tvUBDaySeven;

    /**
     * SDFflag tells the picker callback which side to write: 1 for From, 2 for To. Being static,
     * it holds the value from whichever picker was opened last. SDFdd, SDFmm and SDFyyyy record
     * the date chosen as that picker's starting point.
     */
    private static int SDFflag, SDFdd, SDFmm, SDFyyyy;
    private static int sdDD, sdMM, sdYYYY;
    /**
     * This holder is shown when the From date equals today and hidden when it does not. Reset
     * shows it again.
     */
    private LinearLayout llNextBDHolder;
    private static final int ALERTBOXREMOVEPHOTO = 12333;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anniversary_calculation);

        final FrameLayout mAdContainerView = findViewById(R.id.ad_view_container);
        // The banner load is posted to the container's queue, so it runs later on the UI thread
        // instead of inside onCreate.
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(AnniversaryCalculaterActivity.this,mAdContainerView);
            }
        });

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        etFDD = findViewById(R.id.etF_dd);
        etFMM = findViewById(R.id.etF_mm);
        etFYYYY = findViewById(R.id.etF_yyyy);

        etTDD = findViewById(R.id.etT_dd);
        etTMM = findViewById(R.id.etT_mm);
        etTYYYY = findViewById(R.id.etT_yyyy);

        final LinearLayout llToCalendarButton = findViewById(R.id.llCalendarButton2);
        llUpcomingBHolder = findViewById(R.id.llUpcomingBHolder);
        llNextBDHolder = findViewById(R.id.llNextBDHolder);

        btnCalculate = findViewById(R.id.btnCalculate);
        final Button btnReset = findViewById(R.id.btnReset);
        tvFDayOrError = findViewById(R.id.tvFDayOrError);
        tvTDayOrError = findViewById(R.id.tvTDayOrError);
        tvNBRday = findViewById(R.id.tvNBRday);
        tvNBRmonth = findViewById(R.id.tvNBRmonth);

        tvUBDateOne = findViewById(R.id.tvUB_DateOne);
        tvUBDateTwo = findViewById(R.id.tvUB_DateTwo);
        tvUBDateThree = findViewById(R.id.tvUB_DateThree);
        tvUBDateFour = findViewById(R.id.tvUB_DateFour);
        tvUBDateFive = findViewById(R.id.tvUB_DateFive);
        tvUBDateSix = findViewById(R.id.tvUB_DateSix);
        tvUBDateSeven = findViewById(R.id.tvUB_DateSeven);

        tvUBDayOne = findViewById(R.id.tvUB_DayOne);
        tvUBDayTwo = findViewById(R.id.tvUB_DayTwo);
        tvUBDayThree = findViewById(R.id.tvUB_DayThree);
        tvUBDayFour = findViewById(R.id.tvUB_DayFour);
        tvUBDayFive = findViewById(R.id.tvUB_DayFive);
        tvUBDaySix = findViewById(R.id.tvUB_DaySix);
        tvUBDaySeven = findViewById(R.id.tvUB_DaySeven);

        // Both day labels start empty in the accent color. Red is only set by Calculate, for
        // invalid_date errors.
        tvFDayOrError.setText("");
        tvFDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));

        tvTDayOrError.setText("");
        tvTDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));

        // Both attributes resolve into the same outValue, so the second result replaces the first
        // when it resolves. The calendar button then gets the borderless selectable background.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        llToCalendarButton.setClickable(true);
        llToCalendarButton.setBackgroundResource(outValue.resourceId);

        // Both sides start as today, so the To picker opens on the current date when the To fields
        // hold nothing valid.
        cdm = new CurrentDateModel();
        dpFdd = cdm.getCdd();
        dpFmm = cdm.getCmm();
        dpFyyyy = cdm.getCyyyy();

        dpTdd = cdm.getCdd();
        dpTmm = cdm.getCmm();
        dpTyyyy = cdm.getCyyyy();

        // The 00 pattern pads day and month to two digits, e.g. 7 becomes 07, matching what the
        // watchers produce. The year is written unpadded.
        DecimalFormat mFormat = new DecimalFormat("00");
        llUpcomingBHolder.setVisibility(View.GONE);
        etFDD.setText("" + mFormat.format(cdm.getCdd()));
        etFMM.setText("" + mFormat.format(cdm.getCmm()));
        etFYYYY.setText("" + cdm.getCyyyy());

        // Since From equals today at this point, this also shows the next-date holder, provided
        // today's date passes DateValidationModel.
        setDayOfWeekFrom();

        etTDD.requestFocus();

        editTextChangedListener();

        llToCalendarButton.setOnClickListener(new ToDatePickerClickListener());
        btnReset.setOnClickListener(new ResetClickListener());
        btnCalculate.setOnClickListener(new CalculateClickListener());

    }

    /**
     * Each of the three To fields gets a watcher. All of them clear the results before an edit and
     * refresh the To label after it.
     */
    private void editTextChangedListener() {
        etTDD.addTextChangedListener(new ToDayWatcher());
        etTMM.addTextChangedListener(new ToMonthWatcher());
        // The year watcher neither pads nor clamps. Once four digits are typed, it moves focus on
        // to Calculate.
        etTYYYY.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvTDayOrError.setText("");
                tvTDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
                clearAllData();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etTYYYY.getText().toString().length() == 4) {
                    btnCalculate.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDayOfWeekTo();
            }
        });
    }

    /**
     * Sets the From label to the text FindDayModel returns, or blanks it. Cheap range checks run
     * first: day and month above zero and a year of at least four digits. Only then does
     * DateValidationModel judge the whole date.
     */
    private void setDayOfWeekFrom() {
        // Each parse prefixes 0 to the text, so an empty field reads as 0 instead of failing. For
        // example, "" becomes "0" and "07" becomes "007", which is 7.
        if ((Integer.parseInt(0+etFDD.getText().toString()) > 0) && (Integer.parseInt(0+etFMM.getText().toString()) > 0) && (Integer.parseInt(0+etFYYYY.getText().toString()) > 999)) {
            if (new DateValidationModel(etFDD.getText().toString(), etFMM.getText().toString(), etFYYYY.getText().toString()).getValid()) {

                tvFDayOrError.setText(new FindDayModel(Integer.parseInt(0+etFDD.getText().toString().trim()), Integer.parseInt(0+etFMM.getText().toString().trim()), Integer.parseInt(0+etFYYYY.getText().toString().trim())).getDay());
                tvFDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
                cdm = new CurrentDateModel();
                // These parses have no 0 prefix, but they run only after the checks above found a
                // value in every field. The upcoming list only applies when From is today, so any
                // other From date hides both result holders.
                if ((Integer.parseInt(etFDD.getText().toString().trim()) == cdm.getCdd()) && (Integer.parseInt(etFMM.getText().toString().trim()) == cdm.getCmm()) && (Integer.parseInt(etFYYYY.getText().toString().trim()) == cdm.getCyyyy())) {
                    llNextBDHolder.setVisibility(View.VISIBLE);
                } else {
                    llUpcomingBHolder.setVisibility(View.GONE);
                    llNextBDHolder.setVisibility(View.GONE);
                }
            } else {
                tvFDayOrError.setText("");
                tvFDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
            }
        } else {
            tvFDayOrError.setText("");
            tvFDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
        }
    }

    /**
     * Pads, clamps and advances focus for the From day field, then refreshes the From label.
     */
    class FromDayWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit voids the shown result, so the label and the counts are cleared before the
            // text changes.
            tvFDayOrError.setText("");
            tvFDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
            clearAllData();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Focus moves on as soon as the day holds two digits, so a date can be typed straight
            // through.
            if (etFDD.getText().toString().length() == 2) {
                etFMM.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A single digit above 3 cannot start a valid day, so it is padded: 5 becomes 05. The
            // digits 1 to 3 wait for a second digit. Two digits above 31 are clamped to 31. Each
            // setText here fires this watcher again. That second pass stops, because 05 and 31
            // pass both tests, and its onTextChanged moves focus on because the text now has two
            // digits.
            if (etFDD.getText().toString().length() == 1) {
                if (Integer.parseInt(etFDD.getText().toString()) > 3) {
                    etFDD.setText("0" + etFDD.getText().toString());
                }
            } else {
                if (Integer.parseInt(0+etFDD.getText().toString()) > 31) {
                    etFDD.setText("31");
                }
            }
            setDayOfWeekFrom();
        }
    }

    /**
     * Applies the month version of the pad, clamp and focus rules to the From month field.
     */
    class FromMonthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            tvFDayOrError.setText("");
            tvFDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
            clearAllData();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (etFMM.getText().toString().length() == 2) {
                etFYYYY.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A single digit above 1 is padded, e.g. 4 becomes 04. A 0 or 1 waits, since 10 to 12
            // are still possible. Two digits above 12 are clamped to 12.
            if (etFMM.getText().toString().length() == 1) {
                if (Integer.parseInt(etFMM.getText().toString()) > 1) {
                    etFMM.setText("0" + etFMM.getText().toString());
                }
            } else {
                if (Integer.parseInt(0+etFMM.getText().toString()) > 12) {
                    etFMM.setText("12");
                }
            }
            setDayOfWeekFrom();
        }
    }

    /**
     * The From year is not padded or clamped. Four digits move focus to the To day field, and the
     * label is refreshed after every change.
     */
    class FromYearWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            tvFDayOrError.setText("");
            tvFDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
            clearAllData();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (etFYYYY.getText().toString().length() == 4) {
                etTDD.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            setDayOfWeekFrom();
        }
    }

    /**
     * Mirrors FromDayWatcher on the To day field, with focus moving to the To month and
     * setDayOfWeekTo refreshing the To label.
     */
    class ToDayWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            tvTDayOrError.setText("");
            tvTDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
            clearAllData();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (etTDD.getText().toString().length() == 2) {
                etTMM.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, 45 becomes 31. A lone 0 is left as it is and then fails the above-zero
            // check in setDayOfWeekTo.
            if (etTDD.getText().toString().length() == 1) {
                if (Integer.parseInt(etTDD.getText().toString()) > 3) {
                    etTDD.setText("0" + etTDD.getText().toString());
                }
            } else {
                if (Integer.parseInt(0+etTDD.getText().toString()) > 31) {
                    etTDD.setText("31");
                }
            }
            setDayOfWeekTo();
        }
    }

    /**
     * Applies the month pad, clamp and focus rules to the To month field, with focus moving to the
     * To year.
     */
    class ToMonthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            tvTDayOrError.setText("");
            tvTDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
            clearAllData();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (etTMM.getText().toString().length() == 2) {
                etTYYYY.requestFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, 9 becomes 09 and 15 becomes 12. The watcher fires again on the new text
            // and leaves both values alone.
            if (etTMM.getText().toString().length() == 1) {
                if (Integer.parseInt(etTMM.getText().toString()) > 1) {
                    etTMM.setText("0" + etTMM.getText().toString());
                }
            } else {
                if (Integer.parseInt(0+etTMM.getText().toString()) > 12) {
                    etTMM.setText("12");
                }
            }
            setDayOfWeekTo();
        }
    }

    /**
     * Runs the same checks as setDayOfWeekFrom on the To fields, but never touches the result
     * holders. Any failure just blanks the label, with no error color.
     */
    private void setDayOfWeekTo() {
        if ((Integer.parseInt(0+etTDD.getText().toString()) > 0) && (Integer.parseInt(0+etTMM.getText().toString()) > 0) && (Integer.parseInt(0+etTYYYY.getText().toString()) > 999)) {
            if (new DateValidationModel(etTDD.getText().toString(), etTMM.getText().toString(), etTYYYY.getText().toString()).getValid()) {

                tvTDayOrError.setText(new FindDayModel(Integer.parseInt(0+etTDD.getText().toString().trim()), Integer.parseInt(0+etTMM.getText().toString().trim()), Integer.parseInt(0+etTYYYY.getText().toString().trim())).getDay());
                tvTDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
            } else {
                tvTDayOrError.setText("");
                tvTDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
            }
        } else {
            tvTDayOrError.setText("");
            tvTDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));
        }
    }

    /**
     * Resets both counts to 00 and hides the upcoming list, leaving the next-date holder as it
     * was. The watchers call this before each edit, so a stale result never sits beside changed
     * input.
     */
    private void clearAllData() {
        tvNBRday.setText("00");
        tvNBRmonth.setText("00");
        llUpcomingBHolder.setVisibility(View.GONE);
    }

    /**
     * Checks the From date first, then the To date, each by ranges and then by
     * DateValidationModel. Only the first failing side is reported: its label turns red with
     * invalid_date, focus goes to its day field and the results reset. If both dates are wrong,
     * only From is flagged.
     */
    class CalculateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if ((Integer.parseInt(0+etFDD.getText().toString()) >= 1) && (Integer.parseInt(0+etFMM.getText().toString()) >= 1) && (Integer.parseInt(0+etFYYYY.getText().toString()) >= 1000)) {
                if (new DateValidationModel(etFDD.getText().toString(), etFMM.getText().toString(), etFYYYY.getText().toString()).getValid()) {
                    if ((Integer.parseInt(0+etTDD.getText().toString()) >= 1) && (Integer.parseInt(0+etTMM.getText().toString()) >= 1) && (Integer.parseInt(0+etTYYYY.getText().toString()) >= 1000)) {
                        if (new DateValidationModel(etTDD.getText().toString(), etTMM.getText().toString(), etTYYYY.getText().toString()).getValid()) {

                            // The parsed values become the new committed dates, which the To
                            // picker falls back to when its fields hold nothing valid.
                            dpFdd = Integer.parseInt(0+etFDD.getText().toString());
                            dpFmm = Integer.parseInt(0+etFMM.getText().toString());
                            dpFyyyy = Integer.parseInt(0+etFYYYY.getText().toString());

                            dpTdd = Integer.parseInt(0+etTDD.getText().toString());
                            dpTmm = Integer.parseInt(0+etTMM.getText().toString());
                            dpTyyyy = Integer.parseInt(0+etTYYYY.getText().toString());

                            tvFDayOrError.setText(new FindDayModel(dpFdd, dpFmm, dpFyyyy).getDay());
                            tvFDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));

                            tvTDayOrError.setText(new FindDayModel(dpTdd, dpTmm, dpTyyyy).getDay());
                            tvTDayOrError.setTextColor(getResources().getColor(R.color.colorAccent1));

                            // AgeCalculationMaster takes year, month and day for From and then for
                            // To. This is the reverse of FindDayModel's day, month, year order.
                            AgeCalculationMaster mAgeCal = new AgeCalculationMaster(dpFyyyy, dpFmm, dpFdd, dpTyyyy, dpTmm, dpTdd);

                            // Counts are written unpadded, e.g. 3 rather than 03, unlike the 00
                            // that clearAllData sets.
                            tvNBRmonth.setText("" + (mAgeCal.getNextMonths()));
                            tvNBRday.setText("" + (mAgeCal.getNextDays()));

                            // This runs after both dates passed validation, so the upcoming list
                            // is built from the same checked fields.
                            setUpcomingBirthday();

                            isImageSelect = false;

                        } else {
                            tvTDayOrError.setText(R.string.invalid_date);
                            tvTDayOrError.setTextColor(getResources().getColor(R.color.colorRed));
                            etTDD.requestFocus();
                            tvNBRday.setText("00");
                            tvNBRmonth.setText("00");
                            llUpcomingBHolder.setVisibility(View.GONE);
                        }
                    } else {
                        tvTDayOrError.setText(R.string.invalid_date);
                        tvTDayOrError.setTextColor(getResources().getColor(R.color.colorRed));
                        etTDD.requestFocus();
                        tvNBRday.setText("00");
                        tvNBRmonth.setText("00");
                        llUpcomingBHolder.setVisibility(View.GONE);
                    }
                } else {
                    tvFDayOrError.setText(R.string.invalid_date);
                    tvFDayOrError.setTextColor(getResources().getColor(R.color.colorRed));
                    etFDD.requestFocus();
                    tvNBRday.setText("00");
                    tvNBRmonth.setText("00");
                    llUpcomingBHolder.setVisibility(View.GONE);
                }
            } else {
                tvFDayOrError.setText(R.string.invalid_date);
                tvFDayOrError.setTextColor(getResources().getColor(R.color.colorRed));
                etFDD.requestFocus();
                tvNBRday.setText("00");
                tvNBRmonth.setText("00");
                llUpcomingBHolder.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets SDFflag to 1, so the callback writes the From side. SDFdd, SDFmm and SDFyyyy record the
     * date read from the From fields when they hold a valid date, or the committed dpF values
     * otherwise.
     */
    class FromDatePickerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int mDD = 0, mMM = 0, mYYYY = 0;
            if ((Integer.parseInt(0+etFDD.getText().toString()) > 0) && (Integer.parseInt(0+etFMM.getText().toString()) > 0) && (Integer.parseInt(0+etFYYYY.getText().toString()) > 999)) {
                if (new DateValidationModel(etFDD.getText().toString(), etFMM.getText().toString(), etFYYYY.getText().toString()).getValid()) {
                    mDD = Integer.parseInt(0+etFDD.getText().toString());
                    mMM = Integer.parseInt(0+etFMM.getText().toString());
                    mYYYY = Integer.parseInt(0+etFYYYY.getText().toString());
                } else {
                    mDD = dpFdd;
                    mMM = dpFmm;
                    mYYYY = dpFyyyy;
                }
            } else {
                mDD = dpFdd;
                mMM = dpFmm;
                mYYYY = dpFyyyy;
            }

            SDFflag = 1;
            SDFdd = mDD;
            SDFmm = mMM;
            SDFyyyy = mYYYY;

            // DatePicker months are zero-based, so 1 is added before storing, e.g. monthOfYear 0
            // is stored as 1. Day and month are written to the fields padded with the 00 pattern.
            DatePickerDialog.OnDateSetListener pDate = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    DecimalFormat mFormat = new DecimalFormat("00");
                    if (SDFflag == 1) {
                        dpFdd = dayOfMonth;
                        dpFmm = monthOfYear + 1;
                        dpFyyyy = year;

                        etFDD.setText("" + mFormat.format(dayOfMonth));
                        etFMM.setText("" + mFormat.format(monthOfYear + 1));
                        etFYYYY.setText("" + year);
                    } else if (SDFflag == 2) {
                        dpTdd = dayOfMonth;
                        dpTmm = monthOfYear + 1;
                        dpTyyyy = year;

                        etTDD.setText("" + mFormat.format(dayOfMonth));
                        etTMM.setText("" + mFormat.format(monthOfYear + 1));
                        etTYYYY.setText("" + year);
                    }
                }
            };

            DatePickerDialog mdialog = new DatePickerDialog(AnniversaryCalculaterActivity.this, pDate, dpFyyyy, dpFmm, dpFdd);
            mdialog.show();
        }
    }

    /**
     * Chooses the starting date from the To fields when they hold a valid date, or from the
     * committed dpT values otherwise. It sets SDFflag to 2, so the callback writes the To side,
     * and opens the picker on that date.
     */
    class ToDatePickerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int mDD = 0, mMM = 0, mYYYY = 0;
            if ((Integer.parseInt(0+etTDD.getText().toString()) > 0) && (Integer.parseInt(0+etTMM.getText().toString()) > 0) && (Integer.parseInt(0+etTYYYY.getText().toString()) > 999)) {
                if (new DateValidationModel(etTDD.getText().toString(), etTMM.getText().toString(), etTYYYY.getText().toString()).getValid()) {
                    mDD = Integer.parseInt(0+etTDD.getText().toString());
                    mMM = Integer.parseInt(0+etTMM.getText().toString());
                    mYYYY = Integer.parseInt(0+etTYYYY.getText().toString());
                } else {
                    mDD = dpTdd;
                    mMM = dpTmm;
                    mYYYY = dpTyyyy;
                }
            } else {
                mDD = dpTdd;
                mMM = dpTmm;
                mYYYY = dpTyyyy;
            }


            SDFflag = 2;
            SDFdd = mDD;
            SDFmm = mMM;
            SDFyyyy = mYYYY;

            DatePickerDialog.OnDateSetListener pDate = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    DecimalFormat mFormat = new DecimalFormat("00");
                    if (SDFflag == 1) {
                        dpFdd = dayOfMonth;
                        dpFmm = monthOfYear + 1;
                        dpFyyyy = year;

                        etFDD.setText("" + mFormat.format(dayOfMonth));
                        etFMM.setText("" + mFormat.format(monthOfYear + 1));
                        etFYYYY.setText("" + year);
                    } else if (SDFflag == 2) {
                        dpTdd = dayOfMonth;
                        dpTmm = monthOfYear + 1;
                        dpTyyyy = year;

                        etTDD.setText("" + mFormat.format(dayOfMonth));
                        etTMM.setText("" + mFormat.format(monthOfYear + 1));
                        etTYYYY.setText("" + year);
                    }
                }
            };

            // DatePickerDialog expects a zero-based month
            DatePickerDialog mdialog = new DatePickerDialog(AnniversaryCalculaterActivity.this, pDate, mYYYY, mMM - 1, mDD);
            mdialog.show();

            // show returns without waiting for a choice, so focus moves to Calculate right away,
            // behind the dialog.
            btnCalculate.requestFocus();
        }
    }

    /**
     * Emptying the To fields fires their watchers, which blank the To label. From is then reset to
     * today, clearAllData zeroes the results, and the next-date holder is shown because From is
     * today again. The committed To date is kept, so a later To picker starts from it.
     */
    class ResetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            etTDD.setText("");
            etTMM.setText("");
            etTYYYY.setText("");
            etTDD.requestFocus();
            cdm = new CurrentDateModel();
            dpFdd = cdm.getCdd();
            dpFmm = cdm.getCmm();
            dpFyyyy = cdm.getCyyyy();

            DecimalFormat mFormat = new DecimalFormat("00");
            etFDD.setText("" + mFormat.format(dpFdd));
            etFMM.setText("" + mFormat.format(dpFmm));
            etFYYYY.setText(dpFyyyy + "");

            clearAllData();
            llNextBDHolder.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Fills seven rows of upcoming To dates, but only when the From date is today; otherwise it
     * hides both holders. It reads the fields again rather than the committed values, with the
     * same 0 prefix for empty text.
     */
    private void setUpcomingBirthday() {
        int fDD, fMM, fYYYY, tDD, tMM, tYYYY;
        fDD = Integer.parseInt(0 + etFDD.getText().toString());
        fMM = Integer.parseInt(0 + etFMM.getText().toString());
        fYYYY = Integer.parseInt(0 + etFYYYY.getText().toString());
        tDD = Integer.parseInt(0 + etTDD.getText().toString());
        tMM = Integer.parseInt(0 + etTMM.getText().toString());

        cdm = new CurrentDateModel();

        if ((fDD == cdm.getCdd()) && (fMM == cdm.getCmm()) && (fYYYY == cdm.getCyyyy())) {

            llUpcomingBHolder.setVisibility(View.VISIBLE);
            llNextBDHolder.setVisibility(View.VISIBLE);
            int startYear = 0;
            boolean ahead = false;
            String[] sDate = new String[7], sDay = new String[7];
            // ahead is true when the To month and day fall on or after today's month and day. In
            // that case this year's date is still ahead, and a To date equal to today counts as
            // ahead.
            if (fMM < tMM) {
                ahead = true;
            } else if (fMM == tMM) {
                if ((fDD < tDD) || (fDD == tDD)) {
                    ahead = true;
                } else {
                    ahead = false;
                }
            } else {
                ahead = false;
            }

            // Start with next year when this year's date has already passed
            if (ahead) {
                startYear = 0;
            } else {
                startYear = 1;
            }
            // For example, with today 10 Mar 2024, a To date of 05 Jun is ahead and gives the
            // years 2024 to 2030. A To date of 05 Jan gives 2025 to 2031, and 10 Mar counts as
            // ahead and starts at 2024.
            startYear = startYear + fYYYY;
            for (int j = 0; j < 7; j++) {
                // The To month text goes to FindMMMModel exactly as typed, e.g. 06.
                String month = new FindMMMModel(etTMM.getText().toString()).getMMM();
                int year = j + startYear;
                // Each entry is the unpadded day, the month text from FindMMMModel and the year,
                // joined by two spaces. A 29 February that the year lacks falls on 1 March, the day
                // FindDayModel gives the weekday of.
                boolean leapDayLacking = tMM == 2 && tDD == 29 && !new GregorianCalendar().isLeapYear(year);
                sDate[j] = (leapDayLacking ? "1  " + new FindMMMModel("3").getMMM() : tDD + "  " + month) + "  " + year;
                sDay[j] = new FindDayModel(tDD, tMM, year).getDay();
            }

            // Index 0 holds the nearest year, so the rows read from nearest to farthest.
            tvUBDateOne.setText(sDate[0]);
            tvUBDateTwo.setText(sDate[1]);
            tvUBDateThree.setText(sDate[2]);
            tvUBDateFour.setText(sDate[3]);
            tvUBDateFive.setText(sDate[4]);
            tvUBDateSix.setText(sDate[5]);
            tvUBDateSeven.setText(sDate[6]);

            tvUBDayOne.setText(sDay[0]);
            tvUBDayTwo.setText(sDay[1]);
            tvUBDayThree.setText(sDay[2]);
            tvUBDayFour.setText(sDay[3]);
            tvUBDayFive.setText(sDay[4]);
            tvUBDaySix.setText(sDay[5]);
            tvUBDaySeven.setText(sDay[6]);

        } else {
            llUpcomingBHolder.setVisibility(View.GONE);
            llNextBDHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Only the back button is wired to this listener. Any other id falls through the switch with
     * no action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_button:
                onBackPressed();
                break;
        }
    }


    /**
     * onBackPressed, onPause and onDestroy add nothing to the superclass behavior.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts focus back on the To day field each time the screen returns to the foreground, as
     * onCreate does at the start.
     */
    @Override
    public void onResume() {
        super.onResume();
        etTDD.requestFocus();
    }

}
