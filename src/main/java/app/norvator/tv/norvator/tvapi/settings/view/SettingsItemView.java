/*
 * Builds a settings row in code: a horizontal layout whose weighted text column takes all the
 * width the switch leaves. The subtitle and the switch start hidden. The subtitle shows only with
 * non-empty text, and once a state or listener call has shown the switch, this class never hides
 * it again. The summary getter and setter are aliases for the subtitle.
 */
package app.norvator.tv.norvator.tvapi.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import app.norvator.tv.norvator.R;

/**
 * One row of a settings screen: a title, an optional subtitle and an optional switch. The switch
 * shows once a state or a listener is given; a click on the row then toggles it.
 */
public class SettingsItemView extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;
    private final SwitchCompat switchView;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row takes focus and clicks as one unit, not through its child views.
        setFocusable(true);
        setClickable(true);
        setBackgroundResource(R.drawable.list_item_background);
        // 12 dp in pixels, truncated: at density 2.0 that is 24 px on every side, and at 1.5 it is
        // 18 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        TextViewCompat.setTextAppearance(titleView, R.style.TitleTextAppearance);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(ContextCompat.getColor(context, R.color.subtitleText));
        subtitleView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(subtitleView);
        // Width 0 with weight 1 gives the text column all the space the switch leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        switchView = new SwitchCompat(context);
        // The switch never takes focus itself, so focus stays on the row, whose click toggles it.
        switchView.setFocusable(false);
        switchView.setVisibility(GONE);
        addView(switchView);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // With null or empty text the second line is hidden, leaving the title alone in the
        // vertically centred column.
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * The summary is the subtitle.
     */
    public String getSummary() {
        // Returns the subtitle's current text even while it is hidden.
        return subtitleView.getText().toString();
    }

    public void setSummary(String summary) {
        setSubtitle(summary);
    }

    /**
     * setChecked calls the listener given to setOnCheckedChangeListener when the state actually
     * changes.
     */
    public void setSwitchState(boolean checked) {
        showSwitch();
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        showSwitch();
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * The visibility check makes this run only once, and that first run replaces any click
     * listener set on the row earlier.
     */
    private void showSwitch() {
        if (switchView.getVisibility() != VISIBLE) {
            switchView.setVisibility(VISIBLE);
            // toggle flips the checked state, which also reaches the change listener.
            setOnClickListener(v -> switchView.toggle());
        }
    }
}
