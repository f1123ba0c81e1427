/*
 * Sends the app's HTTP requests through HttpUtils and reports each outcome to an HttpResult
 * callback as one string. Most endpoint methods pair a path from HttpUrlFactory with a
 * NetErrorHandler subclass. That subclass overrides only the success shapes it forwards, and
 * failures become the fixed httperror JSON. GetDatas and PostDatas take any URL and forward every
 * success shape, while getAdInfo reads plain text instead of JSON. Every delivery goes through
 * handlerResult, so an exception thrown inside a callback is printed rather than escaping into the
 * response handler.
 */
package com.meldatia.ireward.tv.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    /**
     * Fixed error body handed to callbacks on failure. It is valid JSON with empty data, a message
     * and status NET_ERROR, so callers can parse it like a server reply and check the status.
     */
    private static String httperror = "{\"data\": \"\",\"message\": \"连接服务器失败\",\"status\": \"NET_ERROR\"}";

    /**
     * Runs the callback and prints any exception it throws, so a failing consumer cannot break the
     * response handler that called it.
     */
    private static void handlerResult(HttpResult httpResult, String result) {
        try {
            httpResult.setResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSON handler that hands every failure on as httperror, whether its body is an object, an
     * array, text or nothing at all.
     */
    private static class NetErrorHandler extends JsonHttpResponseHandler {
        private final HttpResult onNetResult;

        /**
         * Keeps the callback so the failure overloads here and the success overrides in each
         * anonymous subclass all reach the same target.
         */
        NetErrorHandler(HttpResult onNetResult) {
            this.onNetResult = onNetResult;
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            // The superclass handler runs first, then the callback gets httperror; the error body
            // that was received is never passed on.
            super.onFailure(e, errorResponse);
            handlerResult(onNetResult, httperror);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            handlerResult(onNetResult, httperror);
        }

        @Override
        public void onFailure(Throwable e, JSONArray errorResponse) {
            super.onFailure(e, errorResponse);
            handlerResult(onNetResult, httperror);
        }
    }

    /**
     * Appends the id to the path, so 42 gives "goodsInfo/42". Object, array and plain-text
     * successes are all forwarded.
     */
    public static void getGoodsInfoById(int goodsId, final HttpResult onNetResult) {
        String url = HttpUrlFactory.GET_GOODSINFO_BYID + goodsId;
        HttpUtils.get(url, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // toString() re-serialises the parsed object, so the callback gets compact JSON
                // text rather than the exact bytes received.
                handlerResult(onNetResult, response.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                handlerResult(onNetResult, response.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Text success passes through unchanged, with no JSON round trip.
                handlerResult(onNetResult, responseString);
            }
        });
    }

    /**
     * Only a JSON-object success reaches the callback here, or any failure as httperror; other
     * success shapes do not call it.
     */
    public static void postSign(RequestParams res, final HttpResult onNetResult) throws JSONException {
        String url = HttpUrlFactory.POST_SIGN;
        HttpUtils.post(url, res, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }
        });
    }

    /**
     * Forwards only a JSON-object success, so an array or text reply reaches no callback. Because
     * of the throws clause, callers must catch or declare JSONException.
     */
    public static void getExchangeRecordsByUserId(RequestParams res, final HttpResult onNetResult) throws JSONException {
        String url = HttpUrlFactory.POST_EXCHANGE_RECORDS;
        HttpUtils.post(url, res, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }

        });
    }

    /**
     * Same narrow handling as postSign: object success or any failure only.
     */
    public static void getExchangeDesc(final HttpResult onNetResult) {
        String url = HttpUrlFactory.GET_EXCHANGE_DESC;
        HttpUtils.get(url, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }
        });
    }



    /**
     * The caller supplies the whole URL rather than a constant from HttpUrlFactory. Only object
     * successes are forwarded.
     */
    public static void getLocationList(String url, final HttpResult onNetResult) {
        HttpUtils.get(url, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }

        });
    }

    /**
     * Like the other POST methods here, this sends the caller's params unchanged and forwards only
     * a JSON-object reply.
     */
    public static void postExchangeObject(RequestParams res, final HttpResult onNetResult) throws JSONException {
        String url = HttpUrlFactory.POST_EXCHANGE_OBJECT;
        HttpUtils.post(url, res, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }
        });
    }

    public static void postExchangeCards(RequestParams res, final HttpResult onNetResult) throws JSONException {
        String url = HttpUrlFactory.POST_EXCHANGE_CARDS;
        HttpUtils.post(url, res, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }
        });
    }

    /**
     * The type filter travels in the caller's RequestParams; nothing is added here.
     */
    public static void getGoodsListByType(RequestParams res, final HttpResult onNetResult) throws JSONException {
        String url = HttpUrlFactory.POST_GETGOODSLIST_BY_TYPE;
        HttpUtils.post(url, res, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }
        });
    }

    public static void getSignRecords(RequestParams res, final HttpResult onNetResult) throws JSONException {
        String url = HttpUrlFactory.POST_SIGN_RECORDS;
        HttpUtils.post(url, res, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }
        });
    }


    /**
     * Login uses the same object-only forwarding, so the callback sees either the server's JSON
     * object as text or httperror.
     */
    public static void postLogin(RequestParams res, final HttpResult onNetResult) throws JSONException {
        String loginUrl = HttpUrlFactory.POST_LOGIN;
        HttpUtils.post(loginUrl, res, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }
        });
    }

    /**
     * A GET with no parameters. The callback sees the description object as JSON text, or
     * httperror.
     */
    public static void getSignDesc(final HttpResult onNetResult) {
        HttpUtils.get(HttpUrlFactory.GET_SIGN_DESC, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }
        });
    }

    /**
     * Unlike the narrow methods, this forwards every success shape, so the callback must cope with
     * an object, an array or raw text.
     */
    public static void getFineGoods(final HttpResult onNetResult) {
        String url = HttpUrlFactory.GET_GOODS_SCORE;
        HttpUtils.get(url, new NetErrorHandler(onNetResult) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                handlerResult(onNetResult, response.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                handlerResult(onNetResult, response.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handlerResult(onNetResult, responseString);
            }

        });
    }


    /**
     * Uses the plain response handler, so the callback gets the body text as received, with no
     * JSON parsing. The request always carries the fixed adverType parameter.
     */
    public static void getAdInfo(final HttpResult httpResult) throws JSONException {
        RequestParams params = new RequestParams();
        params.put("adverType", "108");
        HttpUtils.post(HttpUrlFactory.GET_ADINFO_SCORE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                handlerResult(httpResult, content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Only this one failure overload is overridden, and it sends httperror as the JSON
                // handlers do.
                handlerResult(httpResult, httperror);
            }
        });
    }

    /**
     * A null or empty URL sends nothing, so the callback gets no result at all, not even
     * httperror.
     */
    public static void GetDatas(String url, final HttpResult onNetResult) {
        if (!TextUtils.isEmpty(url)) {
            // A plain JsonHttpResponseHandler, not NetErrorHandler, so failures go to the
            // status-code overloads below.
            HttpUtils.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    handlerResult(onNetResult, response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    handlerResult(onNetResult, response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    handlerResult(onNetResult, responseString);
                }

                // Each of these failure methods ignores the status code and the body and sends
                // httperror.
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    handlerResult(onNetResult, httperror);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    handlerResult(onNetResult, httperror);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    handlerResult(onNetResult, httperror);
                }
            });
        }
    }


    /**
     * POST twin of GetDatas. It has the same empty-URL skip, the same forwarding of all three
     * success shapes and the same httperror on failure.
     */
    public static void PostDatas(String url, RequestParams res, final HttpResult onNetResult) {
        if (!TextUtils.isEmpty(url)) {
            HttpUtils.post(url, res, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    handlerResult(onNetResult, response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    handlerResult(onNetResult, response.toString());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    handlerResult(onNetResult, responseString);
                }

                // As in GetDatas, the error body is dropped in favour of httperror.
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    handlerResult(onNetResult, httperror);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    handlerResult(onNetResult, httperror);
                }

                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    handlerResult(onNetResult, httperror);
                }
            });
        }
    }

}
