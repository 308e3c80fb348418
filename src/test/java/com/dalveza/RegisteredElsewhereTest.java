package com.dalveza;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A registration from another address than the stored orchestrator's, while that orchestrator
 * says the connector is registered with it.
 */
class RegisteredElsewhereTest extends ConnectorTestBase {

    @Test
    void anotherAddressIsRefusedWhileTheStoredOrchestratorHoldsTheConnector() throws Exception {
        assertThat(register(newPort(), newFolder("in"), newFolder("out"), newFolder("err")).get("success")).isEqualTo(true);
        Process orchestrator = startOrchestrator(newFolder("library"), "127.0.0.1");
        try {
            int port = newPort();
            Map<?, ?> refused = OrchestratorTest.from("127.0.0.2").postForObject("http://127.0.0.1:8486/registration/idsInstance",
                    instanceRequest(port, newFolder("in"), newFolder("out"), newFolder("err")), Map.class);

            assertThat(refused.get("success")).isEqualTo(false);
            assertThat((String) refused.get("message")).startsWith(
                    "This instance is already registered with another server. Remove it from the server at the IP address: 127.0.0.1 ");
            // The refused registration left nothing stored for its port.
            assertThat(rest.getForObject("/registration/idsInstance/" + port, Map.class).get("success")).isEqualTo(false);
        } finally {
            stop(orchestrator);
        }
    }
}
