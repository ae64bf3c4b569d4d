/*
 * Response whose data field holds a list of Slide entries.
 */
package brirorio.com.brirorio.model.response;

import brirorio.com.brirorio.model.slide.Slide;

import java.util.List;

/**
 * slide list
 */
public class SlideListResponse extends BaseResponse {
    public List<Slide> data;
}
