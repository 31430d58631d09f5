package com.sollevel.auth.cg.events;

import com.sollevel.auth.captcha.adapter.CaptchaLaunchAdapter;
import com.sollevel.auth.gis.captcha.CaptchaRequest;
import com.sollevel.auth.gis.events.CaptchaLaunchEvt;

/**
 * CGCaptchaLaunchEvt: Captcha launch event built from a CaptchaRequest. The pre-login URL of
 * the request is passed on as the URL to launch, and the request is wrapped in a
 * CaptchaLaunchAdapter.
 */
@SuppressWarnings("unused")
public class CGCaptchaLaunchEvt extends CaptchaLaunchEvt
{
	/**
	 * The request must not be null. Its pre-login URL becomes the launch URL, and the whole
	 * request is kept in the adapter.
	 */
	public CGCaptchaLaunchEvt(CaptchaRequest captchaRequest)
	{
		super(captchaRequest.getPreLoginUrl());

		// adapter is an inherited field, set only after the super constructor has run.
		adapter = new CaptchaLaunchAdapter(captchaRequest);
	}

}
