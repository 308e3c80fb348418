/*
 * Checks the poll-interval property through its REST endpoint: a PUT with the value in the path
 * stores it and a GET reads it back. When its PROPERTY row is deleted directly through JDBC, reads
 * fall back to 10 and writes fail.
 */
package com.dalveza;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class PropertyTest extends ConnectorTestBase {

    private static final String INTERVAL = "/property/inputLocationWatcherPollInterval";

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void setsAndReadsThePollInterval() {
        rest.put(INTERVAL + "/7", null);
        assertThat(rest.getForObject(INTERVAL, Integer.class)).isEqualTo(7);
        rest.put(INTERVAL + "/10", null);
        assertThat(rest.getForObject(INTERVAL, Integer.class)).isEqualTo(10);
    }

    @Test
    void withoutItsRowTheIntervalReadsTheDefaultAndCannotBeSet() {
        // Keeps the stored value so that the finally block can put the row back; other tests use
        // the same database.
        String value = jdbc.queryForObject("SELECT VALUE FROM PROPERTY WHERE KEY = ?", String.class,
                "inputLocationWatcherPollInterval");
        jdbc.update("DELETE FROM PROPERTY WHERE KEY = ?", "inputLocationWatcherPollInterval");
        try {
            // 10 is also the last value setsAndReadsThePollInterval stores, so the two tests pass
            // in either order.
            assertThat(rest.getForObject(INTERVAL, Integer.class)).isEqualTo(10);
            assertThat(rest.exchange(INTERVAL + "/5", org.springframework.http.HttpMethod.PUT, null, String.class).getBody())
                    .startsWith("Failed to set poll interval");
        } finally {
            jdbc.update("INSERT INTO PROPERTY (KEY, VALUE) VALUES (?, ?)", "inputLocationWatcherPollInterval", value);
        }
    }
}
