// Stand-in for com.xw.repo:bubbleseekbar's BubbleSeekBar (served by no registry here): a plain
// SeekBar whose progress runs from min to max and, with seekBySection, stops on the section marks.
// The bubble and the section and thumb texts are not drawn.
package com.xw.repo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Unlike the library's BubbleSeekBar, which extends View and draws its own track and thumb, this
 * one extends android.widget.SeekBar. It therefore inherits the platform SeekBar's methods, touch
 * and key handling, and it tints the platform track instead of drawing one.
 */
public class BubbleSeekBar extends SeekBar {
    private final ConfigBuilder config = new ConfigBuilder();
    private OnProgressChangedListener listener;
    private boolean snappedFromUser;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int mark = nearestMark(progress);
                if (mark != progress) {
                    // setProgress reports the mark again, without the user's flag
                    snappedFromUser = fromUser;
                    setProgress(mark);
                    return;
                }
                if (listener != null) {
                    listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser || snappedFromUser);
                }
                snappedFromUser = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgress());
                    listener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), getProgress(), true);
                }
            }
        });
    }

    private int nearestMark(int progress) {
        if (!config.seekBySection || config.sectionCount <= 0) {
            return progress;
        }
        float section = (float) (getMax() - getMin()) / config.sectionCount;
        return getMin() + Math.round(Math.round((progress - getMin()) / section) * section);
    }

    public ConfigBuilder getConfigBuilder() {
        return config;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public class ConfigBuilder {
        int min, max = 100, progress, sectionCount = 10;
        int trackColor, secondTrackColor, thumbColor;
        boolean seekBySection;

        public ConfigBuilder min(int min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(int max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(int progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        public ConfigBuilder trackColor(int color) {
            trackColor = color;
            return this;
        }

        public ConfigBuilder secondTrackColor(int color) {
            secondTrackColor = color;
            return this;
        }

        public ConfigBuilder thumbColor(int color) {
            thumbColor = color;
            return this;
        }

        public ConfigBuilder seekBySection() {
            seekBySection = true;
            return this;
        }

        // The texts, the bubble and the marks are not drawn: these settings are taken and left.
        public ConfigBuilder showSectionText() {
            return this;
        }

        public ConfigBuilder sectionTextColor(int color) {
            return this;
        }

        public ConfigBuilder sectionTextSize(int size) {
            return this;
        }

        public ConfigBuilder showThumbText() {
            return this;
        }

        public ConfigBuilder thumbTextColor(int color) {
            return this;
        }

        public ConfigBuilder thumbTextSize(int size) {
            return this;
        }

        public ConfigBuilder bubbleColor(int color) {
            return this;
        }

        public ConfigBuilder bubbleTextSize(int size) {
            return this;
        }

        public ConfigBuilder showSectionMark() {
            return this;
        }

        public ConfigBuilder autoAdjustSectionMark() {
            return this;
        }

        public ConfigBuilder sectionTextPosition(int position) {
            return this;
        }

        public void build() {
            setMin(0);
            setMax(max);
            setMin(min);
            setProgress(progress);
            if (seekBySection) {
                // a key press moves the thumb one section
                setKeyProgressIncrement(Math.max(1, (max - min) / sectionCount));
            }
            if (trackColor != 0) {
                setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
                setProgressTintList(ColorStateList.valueOf(secondTrackColor));
                setThumbTintList(ColorStateList.valueOf(thumbColor));
            }
        }
    }
}
