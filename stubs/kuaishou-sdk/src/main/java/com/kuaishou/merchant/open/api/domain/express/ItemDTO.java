// Stands in for the Kuaishou merchant open-platform SDK (not on Maven Central): only what 002_api and 003_domain use.
package com.kuaishou.merchant.open.api.domain.express;

public class ItemDTO {
}
