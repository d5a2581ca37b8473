// Stand-in for the fleet RPC client's interceptor (host code, not fetched): sees each outgoing request and each result.
package fleet.rpc.client

import fleet.rpc.core.RpcMessage

interface RpcInterceptor {
  suspend fun interceptCallRequest(request: RpcMessage.CallRequest): RpcMessage.CallRequest = request
  suspend fun interceptCallResult(displayName: String, result: RpcMessage.CallResult) {}
}

class RpcCausalityTimeout(displayName: String, cause: Throwable) : Exception("$displayName: causality timeout", cause)
