/*
 * Adds no fields, so it exposes only the success flag, message and error code inherited from
 * IsSuccessResponse.
 */
package com.elluminati.eber.models.responsemodels;

public class AllEmergencyContactsResponse extends IsSuccessResponse {
}
