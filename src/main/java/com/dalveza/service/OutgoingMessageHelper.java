package com.dalveza.service;

import com.dalveza.dao.OrchestratorDaoInterface;
import com.dalveza.dao.WidgetDaoInterface;
import com.dalveza.domain.Orchestrator;
import com.dalveza.domain.RequestPath;
import com.dalveza.domain.TO.DocumentActivationResponse;
import com.dalveza.domain.TO.InPlaceActivationRequest;
import com.dalveza.domain.TO.InitialInPlaceActivationRequest;
import com.dalveza.domain.TO.InitialInstanceActivationRequest;
import com.dalveza.domain.TO.WidgetRegisteredResponse;
import com.dalveza.domain.Widget;
import com.dalveza.exception.OrchestratorNotFoundException;
import com.dalveza.exception.PropertyNotFoundException;
import com.dalveza.exception.WidgetNotFoundException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import javax.inject.Inject;

import org.jboss.logging.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class OutgoingMessageHelper 
{
	//-------------------------------------------------------
	// instance variables
	//-------------------------------------------------------
	private static final Logger LOGGER = Logger.getLogger(OutgoingMessageHelper.class);

	/**
	 * Fixed segment placed after host:port in every orchestrator URL.
	 */
	private static final String ORCHESTRATOR_PATH = "orchestrator";
	/**
	 * Applied to both the read and the connect timeout below.
	 */
	private static final int THIRTY_SECONDS_IN_MS = 30000; // 30 seconds in ms
	
	@Inject
	private WidgetDaoInterface widgetDao;

	@Inject
	private OrchestratorDaoInterface orchestratorDao;

	/**
	 * Built during construction, before injection; clientHttpRequestFactory reads only a static
	 * constant, so it needs no injected fields.
	 */
	private RestTemplate template = new RestTemplate(clientHttpRequestFactory());

	
	//-------------------------------------------------------
	// methods
	//-------------------------------------------------------
	private ClientHttpRequestFactory clientHttpRequestFactory()
	{
		// Factory backed by Apache HttpClient, which allows setting both timeouts.
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();

		factory.setReadTimeout(THIRTY_SECONDS_IN_MS);
		factory.setConnectTimeout(THIRTY_SECONDS_IN_MS);

		return factory;
	}

	/**
	 * Forwards an incoming document activation request to the Orchestrator, to process.
	 *
	 * @param documentActivationRequest The activation request.
	 * @return An instance of DocumentActivationResponse.
	 */
	public DocumentActivationResponse activateDocument(InitialInstanceActivationRequest documentActivationRequest, String idsInstanceIp, Integer idsInstancePort)
	{
		Orchestrator orchestrator = null;
		try
		{
			// A missing orchestrator ends the call with a failed response instead of an exception.
			orchestrator = orchestratorDao.retrieveOrchestrator();
		}
		catch (OrchestratorNotFoundException e)
		{
			return buildErrorResponse("Orchestrator does not exist.");
		}
		String orchestratorIp = orchestrator.getIpAddress();
		String orchestratorPort = orchestrator.getPort().toString();
		HttpHeaders headers = buildHeaders();

		HttpEntity<InitialInstanceActivationRequest> request =
				new HttpEntity<>(documentActivationRequest, headers);
		String orchestratorEndpoint = buildOrchestratorEndpointForFontActivation(idsInstanceIp,
				idsInstancePort,
				orchestratorIp,
				orchestratorPort);
		// Posted as JSON; connection or HTTP errors from the template are not caught here and
		// reach the caller.
		ResponseEntity<DocumentActivationResponse> response = template.postForEntity(orchestratorEndpoint,
				request,
				DocumentActivationResponse.class,
				documentActivationRequest);
		return response.getBody();
	}
	
	/**
	 * Forwards an incoming document activation request to the Orchestrator, to process.
	 *
	 * @param documentActivationRequest The activation request.
	 * @return An instance of DocumentActivationResponse.
	 */
	public DocumentActivationResponse activateDocumentInPlace(InitialInPlaceActivationRequest documentActivationRequest)
	{
		HttpHeaders headers = buildHeaders();

		HttpEntity<InitialInPlaceActivationRequest> request =
				new HttpEntity<>(documentActivationRequest, headers);
		// No DAO lookup here: the orchestrator host and port are taken from the request itself.
		String orchestratorEndpoint = buildOrchestratorEndpointForFontActivationInPlace(documentActivationRequest.getOrchestratorIp(),
															documentActivationRequest.getOrchestratorPort());
		//make the request, handling the response if there are any issues.
		DocumentActivationResponse documentActivationResponse;
		try {
			ResponseEntity<DocumentActivationResponse> response = template.postForEntity(orchestratorEndpoint,
																						request,
						DocumentActivationResponse.class,
						documentActivationRequest);
			documentActivationResponse = response.getBody();
		} catch (Exception e){
			// Any failure, including timeouts and error statuses, becomes success false carrying
			// the exception's message.
			documentActivationResponse = new DocumentActivationResponse();
			documentActivationResponse.setSuccess(false);
			documentActivationResponse.setMessage(e.getMessage());
		}
		return documentActivationResponse;
	}
	
	
	/**
	 * Logs the message at info level and wraps it in a failed response.
	 */
	private DocumentActivationResponse buildErrorResponse(String msg) 
	{
		LOGGER.info(msg);
		DocumentActivationResponse response = new DocumentActivationResponse();
		response.setSuccess(Boolean.FALSE);
		response.setMessage(msg);

		return response;
	}

	/**
	 * Create a request to receive a font.
	 * @param fontSenseId The ID of the font being requested.
	 * @return Status of the request.
	 * @throws IOException When request cannot be made.
	 */
	public String requestFont(Long fontSenseId) throws IOException 
	{
		Widget widget = null;
		try
		{
			// When no widget is stored, the exception's message is returned as the status string.
			widget = widgetDao.retrieveWidget();
		}
		catch (WidgetNotFoundException e)
		{
			return e.getMessage();
		}
		
		String widgetIp = widget.getIpAddress();
		
		Orchestrator orchestrator = null;
		try
		{
			orchestrator = orchestratorDao.retrieveOrchestrator();
		}
		catch (OrchestratorNotFoundException e)
		{
			// Failures come back as plain strings too, so callers can only tell them from an
			// orchestrator reply by content.
			return "Orchestrator does not exist.";
		}
		String orchestratorIp = orchestrator.getIpAddress();
		String orchestratorPort = orchestrator.getPort().toString();

		HttpHeaders headers = buildHeaders();

		// GET with no body; the JSON headers still set Accept.
		HttpEntity<Object> request =
				new HttpEntity<>(null, headers);
		String orchestratorEndpoint = buildFontAcquisitionEndpoint(fontSenseId, widgetIp, orchestratorIp, orchestratorPort);
		// Transport and HTTP errors propagate to the caller; only the DAO lookups above are turned
		// into strings.
		ResponseEntity<String> response = template.exchange(orchestratorEndpoint,
				HttpMethod.GET,
				request,
				String.class,
				new HashMap<>());
		String returnVal = response.getBody();
		// Removes every double quote, e.g. a JSON string body "OK", quotes included, becomes OK.
		returnVal = returnVal.replace("\"", "");

		return returnVal;
	}
	
	/**
	 * Create a request to receive a font.
	 * @param fontSenseId The ID of the font being requested.
	 * @return Status of the request.
	 * @throws IOException When request cannot be made.
	 */
	public String requestFont(Long fontSenseId, InPlaceActivationRequest activationRequest) throws IOException 
	{
		// In-place overload: the orchestrator address and widget port come from the request, with
		// no DAO lookups.
		String orchestratorIp = activationRequest.getOrchestratorIp();
		String orchestratorPort = activationRequest.getOrchestratorPort();
		String widgetPort = activationRequest.getWidgetPort();

		HttpHeaders headers = buildHeaders();
		HttpEntity<InPlaceActivationRequest> request =
				new HttpEntity<>(null, headers);
		// The widget port fills the slot the other overload gives the widget IP, e.g.
		// .../<ACQUIRE_FONT_IN_PLACE path>/9001/42.
		String orchestratorEndpoint = buildInPlaceFontAcquisitionEndpoint(fontSenseId, orchestratorIp, orchestratorPort, widgetPort);
		ResponseEntity<String> response = template.exchange(orchestratorEndpoint,
				HttpMethod.GET,
				request,
				String.class,
				new HashMap<>());
		String returnVal = response.getBody();
		// Same quote stripping as the other overload.
		returnVal = returnVal.replace("\"", "");

		return returnVal;
	}
	
	
	/**
	 * Plain GET deserialized straight into WidgetRegisteredResponse; errors from the template
	 * propagate.
	 */
	public WidgetRegisteredResponse isInstanceRegisteredToWidget(String orchestratorIp, Integer orchestratorPort, String instanceIp, Integer instancePort)
	{
		String orchestratorEndpoint = buildOrchestratorIsWidgetRegisteredEndpoint(orchestratorIp,
											orchestratorPort,
											instanceIp,
											instancePort);

		return template.getForObject(orchestratorEndpoint,
				WidgetRegisteredResponse.class);
	}

	/**
	 * JSON both ways: the body's content type and the accepted response type.
	 */
	private HttpHeaders buildHeaders() 
	{
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		return headers;
	}

	/**
	 * Path order after the ACQUIRE_FONT segment is widget IP, then font id; the URL is logged at
	 * info.
	 */
	protected String buildFontAcquisitionEndpoint(Long fontSenseId, String widgetIp, String orchestratorIp, String orchestratorPort) throws PropertyNotFoundException
	{
		StringBuilder sb = buildBaseOrchestratorEndpoint(orchestratorIp, orchestratorPort);
		sb.append(RequestPath.ACQUIRE_FONT.getPath());
		sb.append("/");
		sb.append(widgetIp);
		sb.append("/");
		sb.append(fontSenseId);
		
		LOGGER.info("Request to get font from orchestrator: " + sb.toString());

		return sb.toString();
	}

	protected String buildInPlaceFontAcquisitionEndpoint(Long fontSenseId, String orchestratorIp, String orchestratorPort, String widgetPort) throws PropertyNotFoundException
	{
		StringBuilder sb = buildBaseOrchestratorEndpoint(orchestratorIp, orchestratorPort);
		sb.append(RequestPath.ACQUIRE_FONT_IN_PLACE.getPath());
		sb.append("/");
		sb.append(widgetPort);
		sb.append("/");
		sb.append(fontSenseId);
		
		LOGGER.info("Request to get font from orchestrator: " + sb.toString());

		return sb.toString();
	}

	private StringBuilder buildBaseOrchestratorEndpoint(String orchestratorIp, String orchestratorPort)
	{
		StringBuilder sb = new StringBuilder("http://");

		sb.append(orchestratorIp);
		sb.append(":");
		sb.append(orchestratorPort);
		sb.append("/");
		sb.append(ORCHESTRATOR_PATH);
		sb.append("/");

		return sb;
	}

	/**
	 * Appends the instance IP, then the port as decimal text, after the ACTIVATE_DOCUMENT segment.
	 */
	protected String buildOrchestratorEndpointForFontActivation(String idsInstanceIp, Integer idsInstancePort, String orchestratorIp, String orchestratorPort) 
	{
		StringBuilder sb = buildBaseOrchestratorEndpoint(orchestratorIp, orchestratorPort);

		sb.append(RequestPath.ACTIVATE_DOCUMENT.getPath());
		sb.append("/");
		sb.append(idsInstanceIp);
		sb.append("/");
		sb.append(idsInstancePort);

		return sb.toString();
	}
	
	/**
	 * No path values follow ACTIVATE_DOCUMENT_IN_PLACE; request details travel in the JSON body.
	 */
	protected String buildOrchestratorEndpointForFontActivationInPlace(String orchestratorIp, String orchestratorPort) 
	{
		StringBuilder sb = buildBaseOrchestratorEndpoint(orchestratorIp, orchestratorPort);

		sb.append(RequestPath.ACTIVATE_DOCUMENT_IN_PLACE.getPath());

		return sb.toString();
	}
	
	protected String buildOrchestratorIsWidgetRegisteredEndpoint(String orchestratorIp, Integer orchestratorPort, String myIp, Integer instancePort) throws PropertyNotFoundException 
	{
		// The Integer port goes through String.valueOf, so a null port becomes the text null.
		StringBuilder sb = buildBaseOrchestratorEndpoint(orchestratorIp, String.valueOf(orchestratorPort));
		sb.append(RequestPath.REGISTRATION_WIDGET.getPath());
		sb.append("/");
		sb.append(myIp);
		sb.append("/");
		
		LOGGER.debug("Request to see if widget is registered with orchestrator at url: "+sb.toString());
		
		return sb.toString();
	}
}
