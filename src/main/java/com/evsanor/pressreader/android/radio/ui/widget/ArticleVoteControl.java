/*
 * A compound view that shows up and down vote buttons above a two-part bar sized by the vote
 * counts. The constructor inflates the layout and wires each button to highlight itself, dim the
 * other, pulse, and call submitVote with 1 or -1. bindVotes sets the highlight from the user's
 * vote and splits the bar width between the two counts. setCid stores the Service that the vote
 * request uses. submitVote and onDetachedFromWindow share the disposable of the pending request,
 * and detaching disposes it.
 */
package com.evsanor.pressreader.android.radio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.core.Service;

import java.util.Date;

import app.client.mobile.common.R;
import app.client.mobile.common.core.utils.DeviceUtils;
import app.client.mobile.common.radio.model.ArticleVote;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import k.f.a.d.w.y;

public class ArticleVoteControl extends LinearLayout {

    public ImageView voteDownButton;
    public ImageView voteUpButton;
    public ImageView voteBarDown;
    public ImageView voteBarUp;

    public TextView voteBarDownText;
    public TextView voteBarUpText;

    /**
     * Set by bindVotes. submitVote sends nothing while this is null, and the error handler reads
     * its userVote to restore the buttons.
     */
    public ArticleVote voteInfo;

    /**
     * Holds the most recent vote request only; each submit replaces it and onDetachedFromWindow
     * disposes it.
     */
    public Disposable disposable;

    public ViewGroup voteBarTextLayout;
    public ViewGroup voteBar;
    /**
     * Set only through setCid and passed on to the vote request.
     */
    public Service service;

    public ArticleVoteControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vote_control, this);

        voteBarTextLayout = (ViewGroup) findViewById(R.id.vote_bar_text_layout);
        voteBar = (ViewGroup) findViewById(R.id.vote_bar);

        voteUpButton = (ImageView) findViewById(R.id.vote_up);
        voteUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha 255 marks the chosen button and 64 the other, the same pair of values that
                // bindVotes and the error handler use.
                voteUpButton.setAlpha(255);
                voteDownButton.setAlpha(64);

                // Grows from 1.0 to 1.3 around the view's centre (pivot 0.5, 0.5 relative to
                // itself) over 250 ms; fillAfter is left at its default, so the button returns to
                // its normal size afterwards.
                final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(250);
                v.startAnimation(scaleAnimation);
                submitVote(1);
            }
        });

        voteDownButton = (ImageView) findViewById(R.id.vote_down);
        voteDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voteUpButton.setAlpha(64);
                voteDownButton.setAlpha(255);

                final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(250);
                v.startAnimation(scaleAnimation);

                submitVote(-1);
            }
        });

        // Stays hidden until bindVotes gets a nonzero count; INVISIBLE keeps the space reserved,
        // so the layout does not jump when the bar appears.
        setBarVisibility(INVISIBLE);

        voteBarUpText = (TextView) findViewById(R.id.vote_bar_up_text);
        voteBarDownText = (TextView) findViewById(R.id.vote_bar_down_text);
        voteBarUp = (ImageView) findViewById(R.id.vote_bar_up);
        voteBarDown = (ImageView) findViewById(R.id.vote_bar_down);
    }

    /**
     * Keeps the bar and its text row shown or hidden together.
     */
    private void setBarVisibility(int visibility) {
        voteBar.setVisibility(visibility);
        voteBarTextLayout.setVisibility(visibility);
    }

    /**
     * myVote 1 highlights up, -1 highlights down, and any other value dims both. With no votes at
     * all the bar is hidden; otherwise each side gets a width in proportion to its count.
     */
    public void bindVotes(final ArticleVote voteInfo, final int myVote, final int ups, final int downs) {
        this.voteInfo = voteInfo;
        voteUpButton.setAlpha(myVote == 1 ? 255 : 64);
        voteDownButton.setAlpha(myVote == -1 ? 255 : 64);

        if (ups == 0 && downs == 0) {
            setBarVisibility(INVISIBLE);
        } else {
            setBarVisibility(VISIBLE);

            // Taken from the bar's last measure pass; before the first layout this reads 0, which
            // makes both parts 0 wide.
            final int maxWidth = voteBar.getMeasuredWidth();

            if (ups != 0) {
                voteBarUp.setVisibility(VISIBLE);
                final ViewGroup.LayoutParams upBarLayoutParams = voteBarUp.getLayoutParams();
                // Worked example: width 300, ups 2, downs 1 gives 300*2/3 = 200 for up and 100 for
                // down. Integer division rounds down, so the two widths can add up to a pixel less
                // than the bar.
                upBarLayoutParams.width = maxWidth * ups / (ups + downs);
                voteBarUp.setLayoutParams(upBarLayoutParams);
            } else {
                // A side with no votes is removed with GONE rather than left at zero width.
                voteBarUp.setVisibility(GONE);
            }

            if (downs != 0) {
                voteBarDown.setVisibility(VISIBLE);
                final ViewGroup.LayoutParams downBarLayoutParams = voteBarDown.getLayoutParams();
                downBarLayoutParams.width = maxWidth * downs / (ups + downs);
                voteBarDown.setLayoutParams(downBarLayoutParams);
            } else {
                voteBarDown.setVisibility(GONE);
            }

            // "%s" with an int prints its plain decimal form.
            voteBarUpText.setText(String.format("%s", ups));
            voteBarDownText.setText(String.format("%s", downs));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cuts off a pending vote so its handlers no longer touch this control's views once it is
        // detached.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public void setDate(Date date) {
    }

    @SuppressWarnings("UnusedParameters")
    public void setCid(String cid, Service service) {
        this.service = service;
    }

    private void submitVote(int vote) {
        // Sends nothing when no vote info is bound. When y.i() is false, it also sends nothing if
        // the clicked value equals the recorded userVote.
        if (voteInfo == null || (!y.i() && voteInfo.userVote == vote))
            return;

        // Only the latest click's request is kept. Its result is ignored; a failed vote brings the
        // buttons back to the recorded one.
        if (disposable != null) {
            disposable.dispose();
        }

        // The success handler is empty, so voteInfo.userVote is not changed here, and the buttons
        // keep the state set by the click.
        disposable = DeviceUtils.voteArticle(service, voteInfo.articleId, vote)
                .a(AndroidSchedulers.mainThread())
                .a(result -> {
                }, error -> {
                    voteUpButton.setAlpha(voteInfo.userVote == 1 ? 255 : 64);
                    voteDownButton.setAlpha(voteInfo.userVote == -1 ? 255 : 64);
                });
    }
}
