package com.renrivik.client;

import com.google.gson.Gson;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.http.model.ServerFeatures;
import com.renrivik.http.service.ServerFeaturesService;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.http.util.logging.RetrofitLoggingUtility;
import com.jakewharton.retrofit.Ok3Client;

import okhttp3.OkHttpClient;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

import rx.Observable;

public class FeaturesClient {
	public Observable<ServerFeatures> getFeatures(String domain, boolean validateCertificates) {
		LogLevel logLevel = LogLevel.NONE;

		RestAdapter adapter = new RestAdapter.Builder()
			.setEndpoint("https://" + domain)
			.setClient(
				new Ok3Client(
					validateCertificates ?
						new OkHttpClient() :
						TerriblyInsecureTrustManager.createInsecureOkhttpClient()
				)
			)
			.setConverter(new GsonConverter(new Gson()))
			.setErrorHandler(new ErrorHandler() {
				@Override
				public Throwable handleError(RetrofitError cause) {
					// discard the Retrofit error details
					return new Throwable();
				}
			})
			.setLogLevel(RetrofitLoggingUtility.getLogLevel(logLevel))
			.build();

		ServerFeaturesService service = adapter.create(ServerFeaturesService.class);
		return service.getFeatures();
	}
}
