package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

/**
 * 핫콜 등록 class
 */
public class RegUserHotCallResponse extends APIResponse {
}
