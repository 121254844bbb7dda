/*
 * Routes each HTTP request of the speech web interface by its exact URI path. The chosen response
 * is stored on the server object, cast to ServerSession, and then returned. /stop halts speech in
 * progress. /talk reads form parameters, may start speaking or synthesizing an mp3 into the cache
 * directory and wait for it, then renders the form with the current values and any error.
 * /favicon.ico returns the launcher icon, / redirects to /talk, and /cache/<name>.mp3 returns a
 * cached file; every other path gets 404. Speech state comes from static fields of TalkItService,
 * and its listener is cast to MainActivity.
 */
package app.server;

import app.handlers.ServerSession;
import app.handlers.ServiceListener;
import app.handlers.TaggedDispatcher;

import app.core.AppSettings;

import app.core2.StreamUtils;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import app.voice.ui.PresetKey;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.nortetra.compat.VoiceCompat;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Serves the pages and files of the speech web interface.
 */
public final class RequestRouter {

    /**
     * The same object is cast to ServerSession, and serve writes path, params and response onto it
     * on every call, so all requests handled through this router share those fields.
     */
    public final NanoHTTPD server;

    public RequestRouter(NanoHTTPD server) {
        this.server = server;
    }

    /**
     * Returns the same response object it leaves in the session's response field.
     */
    public final Response serve(final IHTTPSession session) {
        ServerSession thiz = (ServerSession)server;
        thiz.path = session.getUri();
        // parseBody fills this map with the names of any temp files holding uploaded content, and
        // adds posted form fields to the session's parameters.
        HashMap<String, String> tmpfiles = new HashMap<String, String>();
        try {
            session.parseBody(tmpfiles);
        } catch (Exception x) {
            // A parse failure is only logged; the request goes on with whatever parameters the
            // session already holds, such as a GET query string.
            Log.d("TalkItService", "parseBody failed");
        }
        // Each parameter name maps to a list of values; only the first value of each is used
        // below.
        thiz.params = session.getParameters();
        if (thiz.path.equals("/stop")) {
            if (TalkItService.speaking) {
                ServiceListener inst;
                if ((inst = TalkItService.listener) != null) {
                    ((MainActivity) inst).stopSpeaking(false);
                }
            }
            Status status_ = Status.OK;
            // The stop request always gets 200 with the status description as its body, whether or
            // not anything was speaking.
            thiz.response = NanoHTTPD.newFixedLengthResponse(status_, "text/html", status_.getDescription());
        } else
        if (thiz.path.equals("/talk")) {
            Set<String> keys = thiz.params.keySet();
            String lang = AppSettings.language;
            String txt = "";
            String error = "";
            // These defaults apply when a parameter is absent. play_opt starts at 1, and any
            // number that fails to parse clears it to 0. That skips all speech handling but still
            // renders the page.
            int stop = 0;
            int vol = 100;
            int rate = 100;
            int pitch = 100;
            int play_opt = 1;
            boolean stream_only = true;
            // voice and lang write the same variable, so if both are sent, whichever key the
            // iteration visits last wins.
            for (String it : keys) {
                switch (it) {
                    case "voice":
                    case "lang":
                        lang = thiz.params.get(it).get(0);
                        break;
                    case "text": {
                        txt = thiz.params.get(it).get(0);
                        break;
                    }
                    case "play_opt": {
                        // Only the value idPlayOptServer turns streaming off, which makes the
                        // request synthesize to a cached mp3 file. Any other value keeps streaming
                        // only, as does leaving the key out.
                        stream_only = thiz.params.get(it).get(0).equals("idPlayOptServer");
                    }
                    break;
                    case "stop": {
                        String val = thiz.params.get(it).get(0);
                        try {
                            stop = Integer.parseInt(val);
                        } catch (Exception x) {
                            play_opt=0;
                        }
                    }
                    break;
                    case "speechrate": {
                        String val = thiz.params.get(it).get(0);
                        try {
                            rate = Integer.parseInt(val);
                            // The rate is clamped to 40..400, so 25 becomes 40 and 500 becomes
                            // 400. A non-number leaves rate unchanged and disables speaking for
                            // this request.
                            if (rate < 40) rate = 40;
                            else if (rate > 400) rate = 400;
                        } catch (Exception x) {
                            play_opt=0;
                        }
                    }
                    break;
                    case "pitch": {
                        String val = thiz.params.get(it).get(0);
                        try {
                            pitch = Integer.parseInt(val);
                            if (pitch < 40) pitch = 40;
                            else if (pitch > 400) pitch = 400;
                        } catch (Exception x) {
                            play_opt=0;
                        }
                    }
                    break;
                    case "vol": {
                        String val = thiz.params.get(it).get(0);
                        try {
                            vol = Integer.parseInt(val);
                            // The volume is clamped to 0..100, so -5 becomes 0 and 150 becomes
                            // 100.
                            if (vol < 0) vol = 0;
                            else if (vol > 100) vol = 100;
                        } catch (Exception x) {
                            play_opt=0;
                        }
                    }
                    break;
                }
            }
            // A request with neither text nor a stop flag is only a page load; a plain GET /talk,
            // for example, has empty txt and stop 0, so nothing is spoken.
            if (play_opt != 0 && txt.length() <= 0 && stop == 0)
                play_opt = 0;
            if (play_opt != 0) {
                try {
                    // With no engine selected, nothing is spoken and error stays empty; the page
                    // then omits the form.
                    if (!TalkItService.engineName.isEmpty()) {
                        if (TalkItService.inBackground) {
                            error = thiz.service.getString(R.string.app_in_background);
                        } else
                        if (stop != 0) {
                            if (TalkItService.speaking) {
                                ServiceListener inst;
                                if ((inst = TalkItService.listener) != null) {
                                    ((MainActivity) inst).stopSpeaking(false);
                                }
                            }
                        } else
                        if (!TalkItService.speaking && !TalkItService.engineName.isEmpty()) {
                            try {
                                String file = null;
                                boolean need_speak = true;
                                if (!stream_only) {
                                    // The cache key combines the engine, voice, rate, pitch,
                                    // volume and text, so the same text at rate 120 and at rate
                                    // 100 gets different file names. The key is passed through
                                    // AppSettings.cacheKey and placed in the app cache directory.
                                    file = TalkItService.engineName + "_" + lang + "_" + rate + "_" + pitch + "_" + vol + "_" + txt;
                                    file = AppSettings.cacheKey(file);
                                    file += ".mp3";
                                    file = thiz.service.getCacheDir() + "/" + file;
                                    // If the file already exists, this exact request was
                                    // synthesized before, so nothing is spoken and the page is
                                    // returned as is.
                                    need_speak = !(new File(file).exists());
                                }
                                if (need_speak) {
                                    MainActivity inst = (MainActivity)TalkItService.listener;
                                    inst.checkTtsEngine(true);

                                    // fileDone is cleared before speaking starts, so the wait
                                    // below ends only once the new synthesis sets it and notifies
                                    // syncLock.
                                    inst.fileDone = false;
                                    // The bounds 0 and txt.length() pass the whole text. file is
                                    // null when streaming, and then no wait happens.
                                    int res = inst.speakWithVoice(lang, txt, 0, txt.length(), rate, pitch, vol, 2, file);
                                    // Only file synthesis with a non-negative result blocks this
                                    // HTTP thread. It waits until another thread sets fileDone and
                                    // notifies syncLock.
                                    if (file != null && res >= 0) {
                                        synchronized (inst.syncLock) {
                                            try {
                                                // A file done before this wait began is not waited for.
                                                while (!inst.fileDone) inst.syncLock.wait();
                                            } catch (InterruptedException e1) {
                                                // thread interrupted while waiting
                                                res = -1;
                                            }
                                        }
                                    }
                                    if (res < 0) {
                                        // speaking returned a non-success result
                                        error = TalkItService.getErrorMessage(thiz.service.getApplicationContext(), res);
                                    }
                                }
                            } catch (Exception x) {
                                // The message of any exception thrown while speaking becomes the
                                // error text shown in the page.
                                error = x.getMessage();
                            }
                        } else {
                            error = thiz.service.getString(R.string.app_in_background);
                        }
                    }
                } catch (Exception x) {
                    error = x.getMessage();
                }
            }
            // The page is built in sb. The form is built separately in sb_rf and added only when
            // an engine is selected, so without an engine the page shows just the app name.
            StringBuilder sb = new StringBuilder();
            TaggedDispatcher out = new TaggedDispatcher(5, sb);
            out.appendText("<!DOCTYPE html>");
            out.appendText("<html>");
            out.appendText("<head>");
            out.appendText("<meta content=\"text/html;charset=utf-8\" http-equiv=\"Content-Type\">\n" +
                    "<meta content=\"utf-8\" http-equiv=\"encoding\">\n" +
                    "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,minimal-ui\">\n" +
                    "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                    "<meta name=\"HandheldFriendly\" content=\"true\">\n" +
                    "<title>" + thiz.service.getString(R.string.app_name) + "</title>" +
                    "\n<style>\n" + TalkItService.styleSheet + "</style>\n");
            out.appendText("</head>");
            out.appendText("<body>");
            out.appendText("<div class=\"container\">");
            String appName = thiz.service.getString(R.string.app_name);
            sb.append("<B>");
            // Names and error text go through appendEscapedText, while fixed markup is appended
            // raw.
            out.appendEscapedText(appName);
            sb.append("</B>");
            if (!TalkItService.engineName.isEmpty()) {
                sb.append("<BR/>");
                String engineLabel = TalkItService.engineLabel;
                sb.append("<small>");
                out.appendEscapedText(engineLabel);
                sb.append("</small>");
                sb.append("<BR/>");
                StringBuilder sb_rf = new StringBuilder();
                TaggedDispatcher rf = new TaggedDispatcher(5, sb_rf);
                if (error.length() > 0) {
                    sb_rf.append("<blockquote class=\"error\">");
                    rf.appendEscapedText(error);
                    sb_rf.append("</blockquote>");
                }
                // The submit handler lets a stop request through unconditionally. Otherwise it
                // refuses blank text with an alert, then marks the body busy and makes the form
                // inert while the request is pending. The two %s slots receive the ids of the
                // hidden stop field and of the textarea.
                rf.appendText(String.format("<form id=\"formSpeak\" method=\"POST\" action=\"/talk\" onsubmit=\"if (this.elements.namedItem('%s').value!=0) return true; $ta=this.elements.namedItem('%s'); if ($ta.value.match(/^\\s*$/)) { $ta.focus(); alert('" + thiz.service.getString(R.string.no_text) + "'); return false;} window.document.body.className='busy';this.inert=true;\" enctype=\"application/x-www-form-urlencoded\"><fieldset>", "idStop", "idText"));
                rf.appendText("<label for=\"idVoice\">Voice</label>");
                rf.appendText("<select id=\"idVoice\" name=\"voice\">");
                List<PresetKey> presets = TalkItService.languages;
                // A preset adds an optgroup only when getVoices returns a list for its name, with
                // _variant appended if present; name en with variant US, for example, queries
                // en_US. The voice whose name equals lang is preselected.
                for (PresetKey p : presets) {
                    String name = p.name;
						if (!p.variant.isEmpty())
							name += "_" + p.variant;
                    ArrayList<VoiceCompat> list = TalkItService.getVoices(name);
                    if (list != null) {
						rf.appendText("<optgroup label=\"" + p.label + "\">");
						for (VoiceCompat v : list) {
						   String id = v.name;
						   rf.appendText("<option value=\"" + id + "\"" + (id.equals(lang) ? " selected" : "") + ">" + v.name + "</option>");
						}
						rf.appendText("</optgroup>");
					}
                }
                rf.appendText("</select>");
                rf.appendText("<label for=\"idText\">Text</label>");
                // maxlength comes from the platform TextToSpeech input limit. The submitted text
                // is echoed back with ampersands and angle brackets replaced.
                rf.appendText("<textarea maxlength=\"" + TextToSpeech.getMaxSpeechInputLength() + "\" style=\"min-height: 75px; resize: none;\" id=\"idText\" name=\"text\">" + txt.replace("&", "&amp").replace("<", "&lt;").replace(">", "&gt;") + "</textarea>");
                rf.appendText("<div class=\"row\">");
					rf.appendText("<div class=\"column input\">");
						// The slider ranges match the clamping above: 40..400 for rate and pitch,
						// and 0..100 for volume.
						rf.appendText("<span class=\"progress\">Speech Rate</span><input type=\"range\" id=\"idRate\" name=\"speechrate\" min=\"40\" max=\"400\" value=\"" + rate + "\">");
					rf.appendText("</div>");
					rf.appendText("<div class=\"column input\">");
						rf.appendText("<span class=\"progress\">Pitch</span><input type=\"range\" id=\"idPitch\" name=\"pitch\" min=\"40\" max=\"400\" value=\"" + pitch + "\">");
					rf.appendText("</div>");
					rf.appendText("<div class=\"column input\">");
						rf.appendText("<span class=\"progress\">Volume</span><input type=\"range\" id=\"idVol\" name=\"vol\" min=\"0\" max=\"100\" value=\"" + vol + "\">");
				    rf.appendText("</div>");
					rf.appendText("<div class=\"column input\"><label>&nbsp;</label>");
						// Reset only changes the fields in the browser; nothing is sent until the
						// form is submitted.
						rf.appendText("<button type=\"button\" onclick=\"var f=this.form; f.elements.namedItem('idText').value='';f.elements.namedItem('idRate').value=100;f.elements.namedItem('idPitch').value=100;f.elements.namedItem('idVol').value=100;\">Reset</button>");
					rf.appendText("</div>");
				rf.appendText("</div>");
                // The Stop button sets this field to 1 and submits, which bypasses the blank-text
                // check and reaches the stop branch above.
                rf.appendText("<input type=\"hidden\" id=\"idStop\" name=\"stop\" value=\"0\">");
                rf.appendText("<div><div class=\"column\"><input type=\"submit\" value=\"Submit\"/></div>");
                rf.appendText("<div style=\"float:right;\"><button type=\"button\" onclick=\"var f=this.form;f.elements.namedItem('idStop').value=1;f.submit();\">Stop</button></a></div></div>");
                rf.appendText("</fieldset></form>");
                out.appendText(sb_rf.toString());
            }
            out.appendText("</div>");
            out.appendText("</body>");
            out.appendText("</html>");
            // The page is returned with 200 even when an error message is shown in it.
            thiz.response = NanoHTTPD.newFixedLengthResponse(Status.OK, "text/html", sb.toString());
        } else
        if (thiz.path.equals("/favicon.ico")) {
            InputStream dataSource = null;
            try {
                // The icon is read fully into memory so the fixed-length response knows its byte
                // count.
                dataSource = thiz.service.getResources().openRawResource(R.mipmap.ic_launcher);
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    StreamUtils.copy(dataSource, bos);
                    dataSource.close();
                    bos.close();
                    byte[] data = bos.toByteArray();

                    thiz.response = NanoHTTPD.newFixedLengthResponse(
                            Status.OK, "image/x-icon",
                            new ByteArrayInputStream(data), data.length);
                } catch (Exception x) {
                    // A failure while reading and a failure while opening the resource both
                    // produce a 500 response.
                    thiz.response = NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/html", Status.INTERNAL_ERROR.getDescription());
                }
            } catch (Exception x) {
                thiz.response = NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/html", Status.INTERNAL_ERROR.getDescription());
            } finally {
                if (dataSource != null) {
                    try { dataSource.close(); } catch (IOException ignored) { }
                }
            }
        } else
        if (thiz.path.equals("/")) {
            // The redirect has an empty body; the Location header sends the browser to the form.
            thiz.response = NanoHTTPD.newFixedLengthResponse(Status.REDIRECT, "text/html", "");
            thiz.response.addHeader("Location", "/talk");
        } else
        // only plain file names directly inside the cache directory are served
        if (thiz.path.startsWith("/cache/") && thiz.path.endsWith(".mp3") && thiz.path.indexOf('/', 7) < 0) {
            InputStream dataSource = null;
            try {
                try {
                    // substring(7) drops the /cache/ prefix, so /cache/abc.mp3 reads abc.mp3 from
                    // the app cache directory.
                    String file = thiz.path.substring(7);
                    String filepath = thiz.service.getCacheDir() + "/" + file;
                    dataSource = new FileInputStream(filepath);
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        StreamUtils.copy(dataSource, bos);
                        dataSource.close();
                        bos.close();
                        byte[] data = bos.toByteArray();

                        thiz.response = NanoHTTPD.newFixedLengthResponse(
                                Status.OK, "audio/mpeg",
                                new ByteArrayInputStream(data), data.length);
                    } catch (FileNotFoundException x) {
                        thiz.response = NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, "text/html", Status.NOT_FOUND.getDescription());
                    }
                } catch (FileNotFoundException fnfe) {
                    // A missing file gives 404. Other I/O errors escape as a RuntimeException.
                    thiz.response = NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, "text/html", Status.NOT_FOUND.getDescription());
                }
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            } finally {
                if (dataSource != null) {
                    try { dataSource.close(); } catch (IOException ignored) { }
                }
            }
        } else {
            // Any other path, including /cache/ paths with a nested slash or without the .mp3
            // ending, gets 404.
            thiz.response = NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, "text/html", Status.NOT_FOUND.getDescription());
        }
        return thiz.response;
    }
}
