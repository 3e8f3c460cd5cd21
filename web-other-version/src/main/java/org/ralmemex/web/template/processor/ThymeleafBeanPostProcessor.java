/*
 * Bean post-processor that applies the WebProperties template settings to Spring Boot's
 * ThymeleafProperties after that bean is initialized, relying on setBeanFactory having run first
 * so WebProperties can be looked up. When a bean named errorController is about to be initialized,
 * it also sets the system property page-use-template to true.
 */
package org.ralmemex.web.template.processor;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.ralmemex.web.WebProperties;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.thymeleaf.ThymeleafProperties;

public class ThymeleafBeanPostProcessor implements BeanPostProcessor, BeanFactoryAware {

	/**
	 * 默认的后缀
	 */
	private static final String DEFAULT_SUFFIX = ".html";

	private BeanFactory beanFactory;

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// This is the same JVM-wide flag the FreeMarker processor sets, and either processor sets
		// it to true.
		if (beanName.equals("errorController")) {
			//存在错误控制器时，标记页面使用模板渲染
			System.setProperty("page-use-template", BooleanUtils.toStringTrueFalse(true));
		}
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		//需要先判断 bean 的类型
		if (bean instanceof ThymeleafProperties) {
			//获取Web配置属性
			WebProperties webProperties = beanFactory.getBean(WebProperties.class);
			//模板解析的一些配置信息
			WebProperties.TemplateResource templateResource = webProperties.getTemplateResource();
			if (templateResource == null) {
				//如果配置中没有该属性，那么直接返回
				return bean;
			}
			// Thymeleaf takes a single prefix, so directoryLocation is used whole without ';'
			// splitting; e.g. prefix "classpath:/views/" with suffix ".html" resolves view "home"
			// to classpath:/views/home.html.
			ThymeleafProperties thymeleafProperties = (ThymeleafProperties) bean;

			//模板文件的存放位置是否有配置
			if (StringUtils.isNotBlank(templateResource.getDirectoryLocation())) {
				//设置存放模板文件的路径
				thymeleafProperties.setPrefix(templateResource.getDirectoryLocation());
			}
			//设置模板文件的默认后缀
			if (StringUtils.isNotBlank(templateResource.getSuffix())) {
				thymeleafProperties.setSuffix(templateResource.getSuffix());
			} else {
				// A blank suffix falls back to .html and is stored back into WebProperties as
				// well.
				templateResource.setSuffix(DEFAULT_SUFFIX);
				thymeleafProperties.setSuffix(DEFAULT_SUFFIX);
			}
			//设置模板文件的默认编码方式
			if (templateResource.getEncoding() != null) {
				// A null encoding keeps the existing ThymeleafProperties encoding, while cache is
				// always overwritten from isCache().
				thymeleafProperties.setEncoding(templateResource.getEncoding());
			}
			//设置是否允许模板文件被缓存
			thymeleafProperties.setCache(templateResource.isCache());

			// No extra engine props are read here, unlike the FreeMarker processor.
			return thymeleafProperties;
		}
		return bean;
	}

}
