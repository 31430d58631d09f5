package com.sollevel.auth.cg.events;

import com.sollevel.auth.captcha.adapter.CaptchaPollAdapter;
import com.sollevel.auth.gis.captcha.CaptchaRequest;
import com.sollevel.auth.gis.events.CaptchaPollEvt;

/**
 * CGCaptchaPollEvt: This class encapsulates CaptchaPollAdapter object
 *                   built from the current CaptchaRequest
 */
@SuppressWarnings("unused")
public class CGCaptchaPollEvt extends	CaptchaPollEvt
{
	public CGCaptchaPollEvt(CaptchaRequest captchaPollRequest)
	{
		// The super constructor gets this class's simple name, "CGCaptchaPollEvt"; the request
		// itself is held only by the adapter.
		super(CGCaptchaPollEvt.class.getSimpleName());

		adapter = new CaptchaPollAdapter(captchaPollRequest);
	}
}
