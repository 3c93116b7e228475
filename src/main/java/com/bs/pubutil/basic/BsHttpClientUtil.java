/*
 * Sends HTTP GET and POST requests through Apache HttpClient and returns the response body as text
 * or, for the two instance methods, optionally as a byte array. Each request method first gets a
 * new client from a createDefault overload, runs one request, and closes the response and the
 * client in finally blocks. createDefault picks a pooled TLS client when the URL starts with
 * "https" in any letter case, and a plain client otherwise. Callers pass timeouts in seconds, and
 * these become milliseconds before a RequestConfig is built. The static socketFactory is shared
 * state that enableSSL replaces each time an https client is built.
 */
package com.bs.pubutil.basic;

import com.bs.pubutil.type.CharType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * 功能说明：模拟http请求
 */
public class BsHttpClientUtil {
	
	/**
	 * Charset used to encode GET query parameters and as the fallback for decoding execGet(url)
	 * responses.
	 */
	public static final String CHARSET_UTF8 = "UTF-8";
	/**
	 * 连接超时时间，秒
	 */
	private static final int CONNECT_TIMEOUT = 15;
	/**
	 * 等待可用连接超时时间，秒
	 */
	private static final int CONNECTION_REQUEST_TIMEOUT = 30;
	/**
	 * 连接池中的连接数据传输超时，秒
	 */
	private static final int SOCKET_TIMEOUT = 30;
	
	/**
	 * Returns a new handler on each call. The checks run in order, so the count limit wins: once
	 * executionCount reaches 10, even a NoHttpResponseException is not retried. Any other
	 * IOException is retried only for requests that carry no entity.
	 */
	public static HttpRequestRetryHandler getRetryHandler(){
		HttpRequestRetryHandler retryHandler =  new HttpRequestRetryHandler(){

			public boolean retryRequest(IOException exception, int executionCount,
					HttpContext context) {
				if (executionCount >= 10) {
					 //如果超过最大重试次数,那么就不要继续了
					 return false;
				}
				if (exception instanceof NoHttpResponseException) {
					//如果服务器丢掉了连接,那么就重试
					 return true;
				}
				if (exception instanceof SSLHandshakeException) {
					//不要重试SSL握手异常
					return false;
				}
				// HttpClient stores the current request in the context under "http.request". If
				// that attribute is absent, instanceof on null yields false, so the request counts
				// as idempotent.
				HttpRequest request = (HttpRequest) context.getAttribute(
				"http.request");
				boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
				if (idempotent) {
				 //如果请求被认为是幂等的,那么就重试
					return true;
				}
				return false;
			}};
		return retryHandler;
	}
	/**
	 * A Map argument is used as the parameter map directly, and any other object is turned into a
	 * property map by BeanUtils.describe before the parameters are appended to the URL.
	 */
	public static String execGet(String url, Object bean) throws Exception{ 
		Map params = null;
		if (bean instanceof Map) {
			params = (Map)bean;
		} else {
			params = BeanUtils.describe(bean);
		}
		List<NameValuePair> qparams = getParamsList(params);
		// With no parameters, the URL is passed on unchanged.
		if (qparams!=null && qparams.size()>0) {
			String formatParams = URLEncodedUtils.format(qparams, CHARSET_UTF8);
			url = (url.indexOf("?")<0)?
					(url+"?"+formatParams):(url.substring(0, url.indexOf("?")+1) + formatParams);
		}
    	return execGet(url);
	}
	
	public static String execPost(String url) throws Exception {
		return execPost(url, CharType.UTF8);
		
	}
	
	public static String execPost(String url, CharType charType) throws Exception {
		if (url==null||url.trim().length()==0) {
			throw new IllegalArgumentException("请求服务地址不能为空");
		}
		String baseUrl = StringUtils.substringBefore(url, "?");
		String paramList = StringUtils.substringAfter(url, "?");
		String[] paramArray = StringUtils.split(paramList, "&");
		String[] param;
		Map<String,Object> params = new HashMap<String,Object>();
		for (int i=0; i<paramArray.length; i++) {
			param = new String[2];
			param[0] = StringUtils.substringBefore(paramArray[i], "=");
			param[1] = StringUtils.substringAfter(paramArray[i], "=");
			params.put(param[0], param[1]);
		}
		return execPost(baseUrl, params, charType);
	}
	
	/**
	 * The "https" check is on the lowercased URL. Plain http clients get the shared static
	 * defaultRequestConfig timeouts (15 s connect, 30 s pool wait, 30 s socket).
	 */
	public static CloseableHttpClient createDefault(String url) throws Exception{
		if (url==null||url.trim().length()==0) {
			throw new IllegalArgumentException("请求服务地址不能为空");
		}
		CloseableHttpClient httpClient = null;
		if (url.toLowerCase().startsWith("https")) {//https
			httpClient = createSSLClientDefault();
		} else {//http
			httpClient = HttpClients.custom()
					.setDefaultRequestConfig(defaultRequestConfig)//连接相关参数
					.build();
		}
		return httpClient;
	}
	
	/**
	 * UTF-8 is only the fallback charset: EntityUtils.toString uses the charset from the response
	 * Content-Type when one is present.
	 */
	public static String execGet(String url) throws Exception{
		String result = "";
		CloseableHttpClient httpclient = createDefault(url);
		try {  
            HttpGet httpGet = new HttpGet(url);  
            CloseableHttpResponse response = httpclient.execute(httpGet);  
            try {  
                HttpEntity entity = response.getEntity(); 
                result = EntityUtils.toString(entity,CHARSET_UTF8);
                // The body has already been read by toString, so consume just releases the stream.
                // Closing the response and then the client in the finally blocks frees the
                // connection even if reading throws.
                EntityUtils.consume(entity);  
            } finally {  
                response.close();  
            }  
        } finally {  
            httpclient.close();  
        }  
		return result;
		
	}
	
	/**
	 * Same flow as execGet(url), but the caller supplies the fallback charset used when the
	 * response declares none.
	 */
	public static String execGet(String url, String charset) throws Exception{
		String result = "";
		CloseableHttpClient httpclient = createDefault(url);
		try {  
            HttpGet httpGet = new HttpGet(url);  
            CloseableHttpResponse response = httpclient.execute(httpGet);  
            try {  
                HttpEntity entity = response.getEntity(); 
                result = EntityUtils.toString(entity, charset);
                EntityUtils.consume(entity);  
            } finally {  
                response.close();  
            }  
        } finally {  
            httpclient.close();  
        }  
		return result;
		
	}
	
	/**
	 * Always returns a non-null list, empty for a null or empty map. A null value becomes the
	 * empty string, so the key is still sent as "key=". Order follows the map's iteration order.
	 */
	private static List<NameValuePair> getParamsList(
			Map<String, Object> paramsMap) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(paramsMap == null || paramsMap.size() == 0){
	        return params;
	    }
	    for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
	        params.add(new BasicNameValuePair(entry.getKey(),entry.getValue()==null?"":entry.getValue().toString()));
	    }
	    return params;
	}
	
	public static String execPost(String url, Object bean) throws Exception{
		return execPost(url, bean, CharType.UTF8);
	}
	
	public static String execPost(String url, Object bean, CharType charType) throws Exception{
		return execPost(url, bean, charType, null);
	}
	
	/**
	 * charType sets the percent-encoding of the request form and must not be null, because its
	 * value field is read directly.
	 */
	public static String execPost(String url, Object bean, CharType charType, CharType respCharType) throws Exception{
		Map params = null;
		if (bean instanceof Map) {
			params = (Map)bean;
		} else {
			params = BeanUtils.describe(bean);
		}
		String result = "";
		CloseableHttpClient httpclient = createDefault(url);
		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nvps = getParamsList(params);
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, charType.value)); 
			CloseableHttpResponse response = httpclient.execute(httpPost);  
	        try {  
	            HttpEntity respEntity = response.getEntity(); 
                // respCharType, like the charset in execGet, is only a fallback. When it is null,
                // EntityUtils.toString uses the response charset, or ISO-8859-1 if the response
                // declares none.
                if (respCharType!=null) {
                    result = EntityUtils.toString(respEntity, respCharType.value);
                } else {
                    result = EntityUtils.toString(respEntity);
                }
	            EntityUtils.consume(respEntity);  
	        } finally {  
	            response.close();  
	        } 
		} finally {
			if (httpclient!=null) {
		        httpclient.close();
			}
		}
		return result;
	}
	
	
	/**
	 * Builds a client that trusts the certificates in the given keystore file instead of the JVM
	 * defaults. A null or blank password is replaced by a fixed string before the keystore is
	 * opened. The two nulls let the JVM choose the enabled protocols and cipher suites, and host
	 * names are still checked with the default verifier.
	 */
	public static CloseableHttpClient createSSLClientDefault(File keyFile, String password)
			throws Exception {
		if (password==null||password.trim().length()==0) {
			password = "nopassword";
		}
		SSLContext sslcontext = SSLContexts.custom()
				.loadTrustMaterial(keyFile, password.toCharArray()).build();
		// 协议取JVM默认启用的TLS版本
		SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(  
		        sslcontext,null,null,SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		CloseableHttpClient httpclient = HttpClients.custom().setSSLSocketFactory(sslsf).build();
		return httpclient;
	}
	
	/**
	 * 给定https地址，按系统默认信任库校验证书和主机名
	 */
	public static CloseableHttpClient createSSLClientDefault()
			throws Exception {
		return createSSLClientDefault(BsHttpClientUtil.defaultRequestConfig);
	}
	
	/**
	 * Copies the caller's timeouts and adds a strict cookie policy, Expect: 100-continue, and
	 * preferred auth schemes. It then builds a pooled client whose registry serves both http and
	 * https, so redirects across schemes are still possible.
	 */
	private static CloseableHttpClient createSSLClientDefault(RequestConfig requestConfig)
			throws Exception {
		// Must run before the registry is built, because the "https" entry reads the static
		// socketFactory, which is still null until the first call here.
		enableSSL();
		// 请求参数配置
		final RequestConfig defaultRequestConfig = RequestConfig
				.copy(requestConfig).setCookieSpec(CookieSpecs.STANDARD_STRICT)
				.setExpectContinueEnabled(true)
				.setTargetPreferredAuthSchemes(Arrays.asList(AuthSchemes.NTLM, AuthSchemes.DIGEST))
				.setProxyPreferredAuthSchemes(Arrays.asList(AuthSchemes.BASIC))
				.build();
		// 注册http和https请求
		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
				.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.INSTANCE)
				.register("https", socketFactory)
				.build();
		// 连接池管理类
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
		// The connection manager is created per client, so closing the client after one request
		// also shuts down this pool.
		CloseableHttpClient httpClient = HttpClients.custom()
				.setConnectionManager(connectionManager)
				.setDefaultRequestConfig(defaultRequestConfig).build();
		return httpClient;
	}

	/**
	 * Written by enableSSL and read right after by createSSLClientDefault(RequestConfig). Each
	 * https client build replaces it.
	 */
	private static SSLConnectionSocketFactory socketFactory;

	private static void enableSSL() throws Exception {
		// SSLContexts.createDefault uses the JVM's default trust store, so server certificates are
		// validated against it and host names by the default verifier.
		SSLContext  context = SSLContexts.createDefault();
		socketFactory = new SSLConnectionSocketFactory(context, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
	}
	
	/**
	 * Seconds are multiplied by 1000 because RequestConfig takes milliseconds: socket 30000,
	 * connect 15000, connection request 30000.
	 */
	private static RequestConfig defaultRequestConfig = RequestConfig.custom()
			.setSocketTimeout(SOCKET_TIMEOUT*1000)
	        .setConnectTimeout(CONNECT_TIMEOUT*1000)
	        .setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT*1000)
	        .build();
	
	/**
	 * Only the socket timeout (in seconds) is overridden, and the other two keep the class
	 * defaults.
	 */
	public static String execPost(String url, Object bean, int socketTimeout) throws Exception{
		return execPost(url, bean, CONNECT_TIMEOUT, CONNECTION_REQUEST_TIMEOUT, socketTimeout);
	}
	
	public static String execPost(String url, Object bean, int socketTimeout, CharType charType) throws Exception{
		return execPost(url, bean, CONNECT_TIMEOUT, CONNECTION_REQUEST_TIMEOUT, socketTimeout, charType);
	}
	
	/**
	 * All three timeouts are in seconds. Values above Integer.MAX_VALUE / 1000 overflow when they
	 * are multiplied into milliseconds.
	 */
	public static String execPost(String url, Object bean, int connectTimeout, 
			int connectionRequestTimeout, int socketTimeout) throws Exception{
		return execPost(url, bean, connectTimeout, connectionRequestTimeout, socketTimeout, CharType.UTF8);
	}
	
	/**
	 * The response is decoded with the charset it declares, or ISO-8859-1 if it declares none.
	 * charType affects only the encoding of the request form.
	 */
	public static String execPost(String url, Object bean, int connectTimeout, 
			int connectionRequestTimeout, int socketTimeout, CharType charType) throws Exception{
		Map params = null;
		if (bean instanceof Map) {
			params = (Map)bean;
		} else {
			params = BeanUtils.describe(bean);
		}
		String result = "";
		CloseableHttpClient httpclient = createDefault(
				url, connectTimeout*1000, connectionRequestTimeout*1000, socketTimeout*1000);
		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nvps = getParamsList(params);
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, charType.value));
			CloseableHttpResponse response = httpclient.execute(httpPost);  
	        try {  
	            HttpEntity respEntity = response.getEntity(); 
	            result = EntityUtils.toString(respEntity);
	            EntityUtils.consume(respEntity);  
	        } finally {  
	            response.close();  
	        } 
		} finally {
		    if (httpclient!=null) {
		        httpclient.close();
		    }
		}
		return result;
	}
	
	/**
	 * Uses the class default timeouts and UTF-8 for the request body.
	 */
	public static String execPostJson(String url, Object bean) throws Exception{
		return execPostJson(url, bean, CONNECT_TIMEOUT, 
				CONNECTION_REQUEST_TIMEOUT, SOCKET_TIMEOUT, CharType.UTF8);
	}
	
	public static String execPostJson(String url, String reqJson) throws Exception{
		return execPostJson(url, reqJson, CONNECT_TIMEOUT, 
				CONNECTION_REQUEST_TIMEOUT, SOCKET_TIMEOUT, CharType.UTF8);
	}
	
	public static String execPostJson(String url, String reqJson, 
			CharType charType, CharType respCharType) throws Exception{
		return execPostJson(url, reqJson, CONNECT_TIMEOUT, 
				CONNECTION_REQUEST_TIMEOUT, SOCKET_TIMEOUT, charType, respCharType);
	}
	
	/**
	 * A null bean sends an empty body. Otherwise the body is whatever BsJsonUtil.obj2Json produces
	 * for the bean.
	 */
	public static String execPostJson(String url, Object bean, int connectTimeout, 
			int connectionRequestTimeout, int socketTimeout, CharType charType) throws Exception{
		String reqJson = "";
		if (bean!=null) {
			reqJson = BsJsonUtil.obj2Json(bean);
		}
		return execPostJson(url, reqJson, connectTimeout, 
		        connectionRequestTimeout, socketTimeout, charType);
	}
	
	public static String execPostJson(String url, String reqJson, int connectTimeout, 
			int connectionRequestTimeout, int socketTimeout, CharType charType) throws Exception{
		return execPostJson(url, reqJson, connectTimeout, connectionRequestTimeout, 
				socketTimeout, charType, null);
	}
	
	/**
	 * Posts reqJson as the raw request body and decodes the response as in execPost.
	 */
	public static String execPostJson(String url, String reqJson, int connectTimeout, 
			int connectionRequestTimeout, int socketTimeout, CharType charType, CharType respCharType) throws Exception{
		String result = "";
		CloseableHttpClient httpclient = createDefault(
				url, connectTimeout*1000, connectionRequestTimeout*1000, socketTimeout*1000);
		try {
			HttpPost httpPost = new HttpPost(url);
			StringEntity entity = null;
			// With a null charType, the StringEntity falls back to the library's default charset.
			if (charType!=null) {
			    entity = new StringEntity(reqJson, charType.value);
			} else {
			    entity = new StringEntity(reqJson);
			}
			// getMimeType returns only "application/json", so this replaces the text/plain type
			// set above, and the header names no charset even when charType was given.
			entity.setContentType(ContentType.APPLICATION_JSON.getMimeType());
			httpPost.setEntity(entity);
			CloseableHttpResponse response = httpclient.execute(httpPost);  
	        try {  
	            HttpEntity respEntity = response.getEntity(); 
	            if (respCharType!=null) {
	                result = EntityUtils.toString(respEntity, respCharType.value);
	            } else {
	                result = EntityUtils.toString(respEntity);
	            }
	            EntityUtils.consume(respEntity);  
	        } finally {  
	            response.close();  
	        } 
		} finally {
		    if (httpclient!=null) {
		        httpclient.close();
		    }
		}
		return result;
	}
	
	/**
	 * UTF-8 is passed as both charsets, and respCharType is the fallback for decoding the
	 * response.
	 */
	public static String execPostFile(String url, File file) throws Exception{
		return execPostFile(url, file, CONNECT_TIMEOUT, 
				CONNECTION_REQUEST_TIMEOUT, SOCKET_TIMEOUT, CharType.UTF8, CharType.UTF8);
	}
	
	/**
	 * Sends a multipart body with the file under part "file" and a fixed plain-text part
	 * "comment". The file is read from disk while the request is written, so it must still exist
	 * at execute time.
	 */
	public static String execPostFile(String url, File file, int connectTimeout, 
			int connectionRequestTimeout, int socketTimeout, 
			CharType charType, CharType respCharType) throws Exception{
		String result = "";
		CloseableHttpClient httpclient = createDefault(
				url, connectTimeout*1000, connectionRequestTimeout*1000, socketTimeout*1000);
		try {
		    HttpPost httppost = new HttpPost(url);
	        
	        FileBody bin = new FileBody(file);
	        StringBody comment = new StringBody("this is bosssoft", ContentType.TEXT_PLAIN); 
	        HttpEntity reqEntity = MultipartEntityBuilder.create()
	        		.addPart("file", bin)//本地文件  
	                .addPart("comment", comment)//一些文本参数  
	                .build();
	        httppost.setEntity(reqEntity);
	        CloseableHttpResponse response = httpclient.execute(httppost);
	        try {
	            HttpEntity resEntity = response.getEntity();
	            // A response with no entity leaves the result as the empty string. consume then
	            // receives null, which EntityUtils accepts.
	            if (resEntity != null) {
                    if (respCharType!=null) {
                        result = EntityUtils.toString(response.getEntity(), respCharType.value);
                    } else {
                        result = EntityUtils.toString(response.getEntity());
                    }
	            }
	            EntityUtils.consume(resEntity);
	        } finally {
	            response.close();
	        }

	    } catch (ClientProtocolException e) {
            // Protocol and I/O failures are printed and then rethrown unchanged, so callers still
            // see the original exception.
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // A failure while closing the client is only printed, so it cannot replace an
            // exception that is already propagating or discard a result that was read.
            try {
				httpclient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return result;
	}
	
	/**
	 * Same as the File variant, but the bytes come from memory and filename sets the part's file
	 * name.
	 */
	public static String execPostFile(String url, byte[] file, String filename) throws Exception{
		return execPostFile(url, file, filename, CONNECT_TIMEOUT, 
				CONNECTION_REQUEST_TIMEOUT, SOCKET_TIMEOUT, CharType.UTF8);
	}
	
	public static String execPostFile(String url, byte[] file, String filename, int connectTimeout, 
			int connectionRequestTimeout, int socketTimeout, 
			CharType respCharType) throws Exception{
		String result = "";
		CloseableHttpClient httpclient = createDefault(
				url, connectTimeout*1000, connectionRequestTimeout*1000, socketTimeout*1000);
		try {
		    HttpPost httppost = new HttpPost(url);
	        
	        // The byte array is wrapped without being written to disk, and filename is what the
	        // server sees in the part's Content-Disposition.
	        ContentBody bin = new ByteArrayBody(file, filename);
	        StringBody comment = new StringBody("this is bosssoft", ContentType.TEXT_PLAIN); 
	        HttpEntity reqEntity = MultipartEntityBuilder.create()
	        		.addPart("file", bin)//本地文件  
	                .addPart("comment", comment)//一些文本参数  
	                .build();
	        httppost.setEntity(reqEntity);

	        CloseableHttpResponse response = httpclient.execute(httppost);
	        try {
	            HttpEntity resEntity = response.getEntity();
	            if (resEntity != null) {
                    if (respCharType!=null) {
                        result = EntityUtils.toString(response.getEntity(), respCharType.value);
                    } else {
                        result = EntityUtils.toString(response.getEntity());
                    }
	            }
	            EntityUtils.consume(resEntity);
	        } finally {
	            response.close();
	        }

	    } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
				httpclient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return result;
	}
	
	/**
	 * 带请求头的表单POST请求
	 * @param resultType 1返回字符串，其他返回字节数组
	 */
	public Object headPost(String url, Map<String,String> head, Object bean, 
			int resultType, CharType charType, 
			int connectTimeout, int connectionRequestTimeout, int socketTimeout) throws Exception{
		// Instance method, so callers need an object of this class. head must not be null, because
		// its key set is iterated, and an empty map adds no headers. The timeouts are in seconds.
		Map params = null;
		if (bean instanceof Map) {
			params = (Map)bean;
		} else {
			params = BeanUtils.describe(bean);
		}
		Object result = null;
		CloseableHttpClient httpclient = createDefault(
				url, connectTimeout*1000, connectionRequestTimeout*1000, socketTimeout*1000);
		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nvps = getParamsList(params);
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, charType.value));
			// 添加头信息
			for (String key:head.keySet()) {
				String value = head.get(key);
				httpPost.addHeader(key, value);
			}
			CloseableHttpResponse response = httpclient.execute(httpPost);
			try {
				HttpEntity respEntity = response.getEntity();
				// resultType 1 returns a String decoded with the response charset (ISO-8859-1 if
				// none is declared). Any other value returns the raw bytes as byte[], so callers
				// must cast according to the value they passed.
				if (resultType==1) {
					result = EntityUtils.toString(respEntity);
				} else {
					result = EntityUtils.toByteArray(respEntity);
				}
				EntityUtils.consume(respEntity);
			} finally {  
				response.close();  
			}
		} finally {
		    if (httpclient!=null) {
		        httpclient.close();
		    }
		}
		return result;
	}
	
	/**
	 * 带请求头的multipart文件上传请求
	 * @param files {name, filename, file}
	 * @param resultType 1返回字符串，其他返回字节数组
	 */
	public Object headPostFile(String url, Map<String,String> head, Object args, List<Map<String,Object>> files,
			int resultType, CharType charType) throws Exception{
		// Uses the class default timeouts. Each element of files is a map with "name" (part name),
		// "filename" and "file" (byte[]).
		Map params = null;
		if (args instanceof Map) {
			params = (Map)args;
		} else {
			params = BeanUtils.describe(args);
		}
		Object result = null;
		CloseableHttpClient httpclient = createDefault(
				url, CONNECT_TIMEOUT*1000, CONNECTION_REQUEST_TIMEOUT*1000, SOCKET_TIMEOUT*1000);
		try {
			HttpPost httpPost = new HttpPost(url); 
			// 添加头信息
			for (String key:head.keySet()) {
				String value = head.get(key);
				httpPost.addHeader(key, value);
			}
			// 设置请求数据
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// Every text field is sent as text/plain with charType's charset, so a field's
			// non-ASCII value arrives with that charset declared.
			ContentType contentType = ContentType.create("text/plain", charType.value);
			// 文本字段
			List<String> keys = new ArrayList<String>(params.keySet());
			for (String key:keys) {
				// A null value is sent as an empty text part rather than being skipped.
				builder.addTextBody(key, params.get(key)==null?"":params.get(key).toString(), contentType);
			}
			// 文件字段
			if (files!=null && files.size()>0) {
				for (int i=0; i<files.size(); i++) {
					Map<String, Object> file = files.get(i);
					String name = (String)file.get("name");
					String filename = (String)file.get("filename");
					byte[] fileb = (byte[])file.get("file");
					// Binary parts are sent as application/octet-stream. A missing "file" entry
					// gives a null array here.
					builder.addBinaryBody(name, fileb, ContentType.DEFAULT_BINARY, filename);
				}
			}
			HttpEntity entity = builder.build();
			
			httpPost.setEntity(entity);  
			CloseableHttpResponse response = httpclient.execute(httpPost);  
			try {
				HttpEntity respEntity = response.getEntity();
				if (resultType==1) {
					result = EntityUtils.toString(respEntity);
				} else {
					result = EntityUtils.toByteArray(respEntity);
				}
				EntityUtils.consume(respEntity);  
			} finally {  
				response.close();  
			}
		} finally {
		    if (httpclient!=null) {
		        httpclient.close();
		    }
		}
		return result;
	}
	
	/**
	 * Unlike the public overloads, these timeouts are already in milliseconds. Callers multiply by
	 * 1000 before passing them.
	 */
	private static CloseableHttpClient createDefault(String url, 
			int connectTimeout, int connectionRequestTimeout, int socketTimeout) throws Exception{
		if (url==null||url.trim().length()==0) {
			throw new IllegalArgumentException("请求服务地址不能为空");
		}
		CloseableHttpClient httpClient = null;
		RequestConfig requestConfig = RequestConfig.custom()
				.setSocketTimeout(socketTimeout)
		        .setConnectTimeout(connectTimeout)
		        .setConnectionRequestTimeout(connectionRequestTimeout)
		        .build();
		// https URLs reuse createSSLClientDefault(RequestConfig), so the custom timeouts also
		// apply to the pooled TLS client.
		if (url.toLowerCase().startsWith("https")) {//https
			httpClient = createSSLClientDefault(requestConfig);
		} else {//http
        	httpClient = HttpClients.custom()
        			.setDefaultRequestConfig(requestConfig)
        			.build();
		}
		return httpClient;
	}
}
