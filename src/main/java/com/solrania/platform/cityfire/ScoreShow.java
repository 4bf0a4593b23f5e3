/*
 * Floating "+score" text: setScore adds a positive score to the view's gameScore and starts the
 * text moving, scoreOnDeal lifts it one unit per tick until count reaches a multiple of 20, and
 * scoreOnDraw paints it in yellow only while moving.
 */
package com.solrania.platform.cityfire;

import android.graphics.Color;
import android.graphics.Paint;

public class ScoreShow {

	public static final int SCORE_MOVE = 48;
	public static final int SCORE_DIE=49;
	int scoreState;
	int count;
	float x;
	float y;
	int score;
	CitySurfaceView csv;

	public ScoreShow(CitySurfaceView csv) {
		this.csv=csv;
		scoreState=SCORE_DIE;
	}
	
	public void setScore(float x,float y,int score){
		// A zero or negative score changes nothing, including the total.
		if(score>0){
			this.x=x;
			this.y=y;
			this.score=score;
			csv.gameScore+=score;
			scoreState=SCORE_MOVE;
		}
	}

	public void scoreOnDeal() {

		switch (scoreState) {
		case SCORE_MOVE:
			y -= 1;
			count++;
			if (count % 20 == 0) {
				scoreState=SCORE_DIE;
				count=0;
			}
			break;
		}

	}

	public void scoreOnDraw() {
		switch (scoreState) {
		case SCORE_MOVE:
			csv.paint.setTextSize(csv.dp * 11.0F);
			csv.paint.setColor(Color.YELLOW);
			csv.paint.setTextAlign(Paint.Align.CENTER);
			csv.canvas.drawText("+"+score, x, y, csv.paint);
			csv.paint.reset();
			break;
		}

	}
}
