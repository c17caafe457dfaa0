/*
 * Animation control bar with a play/pause button, a progress seek bar, a "now" button and a time
 * label, which passes every user action to a presenter supplied by the subclass. The presenter
 * drives the bar back through showState, showProgress and showDate. The bar registers itself with
 * the presenter when attached to a window and unregisters when detached. The seek bar and label
 * start invisible and appear only once showState receives PLAYING or PAUSED, and the label is kept
 * centred over the seek thumb.
 */
package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradanor.velocityweather.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseAnimationBarView extends LinearLayout implements AnimationBarContracts.IAnimationBarView {

    /**
     * Pixel padding on both ends of the seek bar; the label position subtracts it again so the
     * label follows the padded track, not the full width.
     */
    private final int seekPadding = 20;

    /**
     * Formats as hour, minutes and AM/PM marker in US style, for example 3:05 PM, whatever the
     * device locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm aa", Locale.US);
    private ImageButton stateButton;
    private SeekBar progressSeekBar;
    private Button nowButton;
    private TextView infoText;

    public BaseAnimationBarView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public BaseAnimationBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BaseAnimationBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called only from listeners and from attach/detach callbacks, never while the constructors
     * run, so a subclass may return a presenter it creates in its own constructor.
     */
    @NonNull
    protected abstract AnimationBarContracts.IAnimationBarPresenter getPresenter();

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vw_animation_bar, this, true);

        stateButton = (ImageButton) findViewById(R.id.vw_animationbar_state_button);
        progressSeekBar = (SeekBar) findViewById(R.id.vw_animationbar_progress_seekbar);
        progressSeekBar.setVisibility(INVISIBLE);
        nowButton = (Button) findViewById(R.id.vw_animationbar_now_button);
        infoText = (TextView) findViewById(R.id.vw_animationbar_info);
        infoText.setVisibility(INVISIBLE);

        stateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state means playing and is set only by showState(PLAYING), so a
                // click on an unselected button asks to play and a click on a selected one asks to
                // pause.
                if (!stateButton.isSelected()) {
                    getPresenter().onPlayButtonClick();
                } else {
                    getPresenter().onPauseButtonClick();
                }
            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // showProgress also fires this listener, with fromUser false, so this check keeps
                // the presenter's own updates from echoing back to it.
                if (fromUser) {
                    getPresenter().onProgressChanged(progress);
                }

                updateInfoPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                getPresenter().onStartProgressChanged();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        progressSeekBar.setPadding(seekPadding, 0, seekPadding, 0);

        nowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onNowButtonClick();
            }
        });
    }

    private void updateInfoPosition(int progress) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoText.getLayoutParams();
        // Progress is measured out of 100 over the padded track width
        int progressPosition = (progressSeekBar.getWidth() - seekPadding * 2) * progress / 100;

        //Half the thumb width for right correction
        int halfThumbSize = (int) (progressSeekBar.getThumb().getBounds().width() * .5);

        // Left edge is the bar's left plus start padding plus the progress offset plus half the
        // thumb, minus half the label, which centres the label on the thumb. Example: left 0, bar
        // width 520, progress 50, thumb 40, label 100 gives 0 + 20 + 240 + 20 − 50 = 230.
        int leftPos = (int) (progressSeekBar.getLeft() +
                seekPadding -
                (.5 * infoText.getWidth()) +
                progressPosition +
                halfThumbSize);

        params.leftMargin = leftPos;
        infoText.setLayoutParams(params);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with onViewDetached below, so the presenter is handed this view only while it is
        // attached to a window.
        getPresenter().onViewAttached(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getPresenter().onViewDetached();
    }

    @Override
    public void showDate(Date showDate) {
        if (showDate != null) {
            String formattedDate = timeFormat.format(showDate);
            infoText.setText(formattedDate);
        } else {
            // A null date clears the label instead of leaving a stale time.
            infoText.setText("");
        }
    }

    @Override
    public void showProgress(int progress) {
        progressSeekBar.setProgress(progress);
        updateInfoPosition(progress);
    }

    @Override
    public void showState(AnimationBar.AnimationBarState barState) {
        // Any other state, null included, hides the label and seek bar and leaves the button
        // unselected.
        if (barState == AnimationBar.AnimationBarState.PLAYING) {
            showInfoText();
            showSeekBar();
            stateButton.setSelected(true);
        } else if (barState == AnimationBar.AnimationBarState.PAUSED) {
            showInfoText();
            showSeekBar();
            stateButton.setSelected(false);
        } else {
            infoText.setVisibility(INVISIBLE);
            progressSeekBar.setVisibility(INVISIBLE);
            stateButton.setSelected(false);
        }
    }

    private void showInfoText() {
        infoText.setVisibility(VISIBLE);
    }

    private void showSeekBar() {
        progressSeekBar.setVisibility(VISIBLE);
    }
}
