package com.peldelix.sdk.ads.blutrumpet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.peldelix.sdk.ads.Ad;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Get;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.util.Log;

/**
 * A BluTrumpet image ad: loading it fetches its image and reports the
 * impression; a tap reports the click through its click URL and opens where
 * that leads, e.g. the advertised app's store page.
 */
public class BluTrumpetAd implements Ad {

	private final String media;
	private final String impressionUrl;
	private final String clickUrl;
	private final ImageView view;
	private AdListener adListener;

	public BluTrumpetAd(Context context, String media, String impressionUrl, String clickUrl) {
		this.media = media;
		this.impressionUrl = impressionUrl;
		this.clickUrl = clickUrl;
		view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				follow();
			}
		});
	}

	@Override
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void load() {
		GetImage getImage = new GetImage(media, 0, 0);
		getImage.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				view.setImageBitmap(((GetImage) operation).bitmap);
				if (adListener != null) {
					adListener.onAdShown();
				}
				track(impressionUrl, null);
			}

			@Override
			protected void onFailure(OperationBase operation) {
				if (adListener != null) {
					adListener.onAdFails();
				}
			}
		});
		OperationHandler.getInstance().sendOperation(getImage);
	}

	private void follow() {
		track(clickUrl, new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				String destination = ((Get) operation).communication.getDestination();
				if (destination != null) {
					try {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(destination))
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (ActivityNotFoundException e) {
						Log.w("BluTrumpetAd", "Nothing opens " + destination);
					}
				}
				if (adListener != null) {
					adListener.onAdConvertedAndRedirected();
					adListener.onAdRedirectComplete();
				}
			}

			@Override
			protected void onFailure(OperationBase operation) {
				if (adListener != null) {
					adListener.onAdFails();
				}
			}
		});
	}

	private static void track(String url, OperationObserver observer) {
		Get get = new Get();
		get.preferCache = false;
		get.url = url;
		get.setObserver(observer);
		OperationHandler.getInstance().sendOperation(get);
	}
}
