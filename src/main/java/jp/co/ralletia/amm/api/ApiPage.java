/*
 * Base for Wicket pages that answer with JSON rather than markup. configureResponse sets the JSON
 * content type and headers that stop caching, while setResponse uses Jackson to serialize a result
 * and queues a stream handler to send it after the current one. ApiResult is a success or failure
 * envelope for such results: r defaults to true and rmsg carries the error text.
 */
package jp.co.ralletia.amm.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.request.handler.resource.ResourceStreamRequestHandler;
import org.apache.wicket.request.http.WebResponse;
import org.apache.wicket.util.resource.StringResourceStream;
import org.apache.wicket.util.time.Duration;
import org.apache.wicket.util.time.Time;

public abstract class ApiPage extends WebPage{
	@Override
	protected void configureResponse(WebResponse response){
        response.setContentType("application/json; charset=UTF-8");
        Calendar objCal1 = Calendar.getInstance();
        Calendar objCal2 = Calendar.getInstance();
        // Only the fields named here are reset, so the calendar's milliseconds keep the value from
        // getInstance and Expires lands just after the epoch. That still dates the response in the
        // past.
        objCal2.set(1970, Calendar.JANUARY, 1, 0, 0, 0);

        response.setDateHeader("Last-Modified", Time.valueOf(objCal1.getTime()));
        response.setDateHeader("Expires", Time.valueOf(objCal2.getTime()));
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");

        super.configureResponse(response);
    }
	
	/**
	 * JSONへ変換し、レスポンスとして返却します。
	 * @param result JSONへ変換するオブジェクト
	 */
	public void setResponse(Object result) {
        ObjectMapper objectMapper = new ObjectMapper();
    	String json;
		try {
			json = objectMapper.writeValueAsString(result);
		} catch (JsonProcessingException e) {
			// A serialization failure is rethrown unchecked, so no handler is scheduled.
			throw new RuntimeException(e);
		}
    	// The JSON goes out through a handler scheduled after the current one, not through the
    	// page's markup, so the handler carries the content type and the no-cache setting itself.
    	StringResourceStream stream = new StringResourceStream(json, "application/json; charset=UTF-8");
    	stream.setCharset(StandardCharsets.UTF_8);
    	getRequestCycle().scheduleRequestHandlerAfterCurrent(new ResourceStreamRequestHandler(stream).setCacheDuration(Duration.NONE));
	}
	
	public static class ApiResult{
		/**
		 * A success result serializes as r true with a null rmsg.
		 */
		public boolean r = true;
		public String rmsg = null;
		
		public ApiResult() {
		}
		
		public ApiResult(String rmsg) {
			this.r = false;
			this.rmsg = rmsg;
		}
		
		public ApiResult(Exception e) {
			this.r = false;
			this.rmsg = e.getMessage();
			// A message-less exception falls back to its class name, for example
			// "NullPointerException".
			if(rmsg == null){
				rmsg = e.getClass().getSimpleName();
			}
			
		}
		
		public ApiResult err(String rmsg){
			this.r = false;
			this.rmsg = rmsg;
			// Returning this allows a chain such as new ApiResult().err("msg").
			return this;
		}
		
		public ApiResult err(Exception e){
			this.r = false;
			this.rmsg = e.getMessage();
			if(rmsg == null){
				rmsg = e.getClass().getSimpleName();
			}
			return this;
		}
	}
}
